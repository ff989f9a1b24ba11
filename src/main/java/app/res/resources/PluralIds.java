/*
 * Holds twenty-three public static int fields declared in strictly ascending order from 2131820586
 * to 2131820746, so no two share a value. They aren't final, so each is read at run time, none can
 * be a switch case label, and any assignment changes the value for every reader.
 */
package app.res.resources;

public abstract class PluralIds {

    public static int res_7f11002a = 2131820586;

    public static int res_7f11002f = 2131820591;

    public static int res_7f110030 = 2131820592;

    public static int res_7f110031 = 2131820593;

    public static int res_7f110032 = 2131820594;

    public static int res_7f110037 = 2131820599;

    public static int res_7f110039 = 2131820601;

    public static int res_7f110076 = 2131820662;

    public static int res_7f110077 = 2131820663;

    public static int res_7f110078 = 2131820664;

    public static int res_7f110079 = 2131820665;

    public static int res_7f110086 = 2131820678;

    public static int res_7f110087 = 2131820679;

    public static int res_7f11008c = 2131820684;

    public static int res_7f11008d = 2131820685;

    public static int res_7f110095 = 2131820693;

    /**
     * 2131820700 through 2131820704 form the longest consecutive block in this class, five values.
     */
    public static int res_7f11009c = 2131820700;

    public static int res_7f11009d = 2131820701;

    public static int res_7f11009e = 2131820702;

    public static int res_7f11009f = 2131820703;

    public static int res_7f1100a0 = 2131820704;

    public static int res_7f1100b0 = 2131820720;

    public static int res_7f1100ca = 2131820746;
}
