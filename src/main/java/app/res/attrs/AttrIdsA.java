/*
 * Holds one public static, non-final int value, 2130969098, which any code may reassign at run
 * time.
 */
package app.res.attrs;

public abstract class AttrIdsA {

    public static int res_7f04020a = 2130969098;
}
