/*
 * Holds attribute id arrays of one or two entries each, plus one int that has no initializer and
 * so stays 0.
 */
package app.resources;

@SuppressWarnings("unused")
public abstract class StyleableIds {

    public static int motoLottieAnimationViewDynamicColors;
    public static int[] styleableFrame = {2130968640};
    public static int[] motoLottieAnimationView = {2130969295};
    public static int[] styleableGroup = {2130969518, 2130969805};
    public static int[] styleableItem = {2130968633, 2130969500};
}
