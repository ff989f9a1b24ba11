/*
 * Holds three public static, non-final ints: 2131296448, 2131296674 and 2131296762, in ascending
 * order.
 */
package app.res.strings;

public abstract class StringIds {

    public static int res_7f0900c0 = 2131296448;

    public static int res_7f0901a2 = 2131296674;

    public static int res_7f0901fa = 2131296762;
}
