package app.resources;

/**
 * Color resource ids; resolve each through Resources to get the actual color.
 */
@SuppressWarnings("unused")
public abstract class ColorIds {

    public static int secondaryGrey = 2131099744;
    public static int enableFeatures = 2131100705;
}
