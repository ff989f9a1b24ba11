/*
 * Holds two public static, non-final ints with the consecutive values 2131492994 and 2131492995.
 */
package app.res.colors;

public abstract class ColorIdsB {

    public static int res_7f0c0082 = 2131492994;

    public static int res_7f0c0083 = 2131492995;
}
