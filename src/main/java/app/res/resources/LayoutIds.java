/*
 * Holds eighteen public static, non-final int fields, ascending from 2131492916 to 2131492964.
 * Because they are non-final, they are read at run time rather than inlined, they can't be switch
 * case labels, and any code can reassign them.
 */
package app.res.resources;

public abstract class LayoutIds {

    public static int res_7f0c0034 = 2131492916;

    public static int res_7f0c0035 = 2131492917;

    public static int res_7f0c0036 = 2131492918;

    public static int res_7f0c0045 = 2131492933;

    public static int res_7f0c0046 = 2131492934;

    public static int res_7f0c0047 = 2131492935;

    public static int res_7f0c0049 = 2131492937;

    public static int res_7f0c004a = 2131492938;

    public static int res_7f0c004b = 2131492939;

    public static int res_7f0c0054 = 2131492948;

    public static int res_7f0c0055 = 2131492949;

    public static int res_7f0c0056 = 2131492950;

    public static int res_7f0c0058 = 2131492952;

    public static int res_7f0c005a = 2131492954;

    public static int res_7f0c005d = 2131492957;

    public static int res_7f0c005e = 2131492958;

    public static int res_7f0c0063 = 2131492963;

    public static int res_7f0c0064 = 2131492964;
}
