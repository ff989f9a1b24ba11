/*
 * Holds ten public static, non-final int fields in ascending order, from 2131099734 to 2131100486;
 * 2131099738 through 2131099741 form a consecutive block.
 */
package app.res.resources;

public abstract class ColorIdsC {

    public static int res_7f060056 = 2131099734;

    public static int res_7f06005a = 2131099738;

    public static int res_7f06005b = 2131099739;

    public static int res_7f06005c = 2131099740;

    public static int res_7f06005d = 2131099741;

    public static int res_7f0602b2 = 2131100338;

    public static int res_7f060327 = 2131100455;

    public static int res_7f060342 = 2131100482;

    public static int res_7f060343 = 2131100483;

    public static int res_7f060346 = 2131100486;
}
