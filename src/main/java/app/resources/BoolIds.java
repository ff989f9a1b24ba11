package app.resources;

/**
 * Bool resource ids; resolve each through Resources to get the actual boolean.
 */
@SuppressWarnings("unused")
public abstract class BoolIds {

    public static int enableAnimations = 2131099744;
    public static int enableFeatures = 2131100705;
}
