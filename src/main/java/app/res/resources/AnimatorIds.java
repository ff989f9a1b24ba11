/*
 * Holds three public static, non-final ints, in ascending order: 2131361794, 2131361830 and
 * 2131361842.
 */
package app.res.resources;

public abstract class AnimatorIds {

    public static int res_7f0a0002 = 2131361794;

    public static int res_7f0a0026 = 2131361830;

    public static int res_7f0a0032 = 2131361842;
}
