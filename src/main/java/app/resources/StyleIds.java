package app.resources;

/**
 * Style resource ids; pass them where a style or theme resource id is expected.
 */
@SuppressWarnings("unused")
public abstract class StyleIds {

    public static int styleDefault = 2132017152;
    public static int styleAccent = 2132017153;
}
