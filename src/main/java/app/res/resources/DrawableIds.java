/*
 * Holds four public static, non-final ints with consecutive values 2130837534 through 2130837537.
 */
package app.res.resources;

public abstract class DrawableIds {

    public static int res_7f02001e = 2130837534;

    public static int res_7f02001f = 2130837535;

    public static int res_7f020020 = 2130837536;

    public static int res_7f020021 = 2130837537;
}
