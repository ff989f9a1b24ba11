/*
 * Holds six public static, non-final int fields ascending from 2131296349 to 2131296753; any code
 * may reassign them.
 */
package app.res.colors;

public abstract class ColorIdsA {

    public static int res_7f09005d = 2131296349;

    public static int res_7f090083 = 2131296387;

    public static int res_7f09014a = 2131296586;

    public static int res_7f090160 = 2131296608;

    public static int res_7f0901e0 = 2131296736;

    public static int res_7f0901f1 = 2131296753;
}
