package app.resources;

/**
 * Holds the resource id of an attribute rather than its value; read the value through a TypedArray.
 */
@SuppressWarnings("unused")
public abstract class AttrIds {

    public static int bannerText = 2130969778;
}
