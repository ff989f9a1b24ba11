/*
 * Holds twenty public static int fields in strictly ascending order, from 2131886583 to
 * 2131887313, so no value repeats. None is final, so each is read at run time, may be reassigned
 * anywhere, and can't label a switch case.
 */
package app.res.resources;

public abstract class StringIdsD {

    public static int res_7f1201f7 = 2131886583;

    public static int res_7f120229 = 2131886633;

    public static int res_7f120369 = 2131886953;

    public static int res_7f1203aa = 2131887018;

    public static int res_7f1203ac = 2131887020;

    public static int res_7f1203ad = 2131887021;

    public static int res_7f1203ae = 2131887022;

    public static int res_7f1203b3 = 2131887027;

    public static int res_7f1203b4 = 2131887028;

    public static int res_7f12043c = 2131887164;

    public static int res_7f120465 = 2131887205;

    public static int res_7f12046d = 2131887213;

    public static int res_7f12047b = 2131887227;

    public static int res_7f120485 = 2131887237;

    public static int res_7f120486 = 2131887238;

    public static int res_7f120489 = 2131887241;

    public static int res_7f12048d = 2131887245;

    public static int res_7f12048e = 2131887246;

    public static int res_7f1204c9 = 2131887305;

    public static int res_7f1204d1 = 2131887313;
}
