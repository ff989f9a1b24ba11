package app.resources;

/**
 * Holds the resource id of an integer rather than the integer; read the value through Resources.
 */
@SuppressWarnings("unused")
public abstract class IntegerIds {

    public static int maxItemCount = 2130969778;
}
