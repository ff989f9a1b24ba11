/*
 * Holds ten public static int fields, not final and so reassignable, ascending from 2131230858 to
 * 2131230952. 2131230916 to 2131230918 and 2131230927 to 2131230928 are consecutive.
 */
package app.res.resources;

public abstract class DrawableIdsB {

    public static int res_7f08008a = 2131230858;

    public static int res_7f0800ba = 2131230906;

    public static int res_7f0800bc = 2131230908;

    public static int res_7f0800c4 = 2131230916;

    public static int res_7f0800c5 = 2131230917;

    public static int res_7f0800c6 = 2131230918;

    public static int res_7f0800cf = 2131230927;

    public static int res_7f0800d0 = 2131230928;

    public static int res_7f0800d2 = 2131230930;

    public static int res_7f0800e8 = 2131230952;
}
