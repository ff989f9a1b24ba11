/*
 * Holds 45 public static int fields assigned from literals at class load. They are not final, so
 * Java doesn't treat them as constants. Readers fetch the current value at run time, the fields
 * can't label switch cases, and an assignment anywhere changes the value for all code.
 */
package app.res.resources;

public abstract class IdIds {

    /**
     * Declaration order splits into two ascending runs. This first run covers 2131296539 to
     * 2131296755 and includes the consecutive blocks 2131296720 to 2131296721 and 2131296723 to
     * 2131296728.
     */
    public static int res_7f09011b = 2131296539;

    public static int res_7f09011d = 2131296541;

    public static int res_7f09011e = 2131296542;

    public static int res_7f090122 = 2131296546;

    public static int res_7f090124 = 2131296548;

    public static int res_7f090128 = 2131296552;

    public static int res_7f090190 = 2131296656;

    public static int res_7f09019c = 2131296668;

    public static int res_7f09019d = 2131296669;

    public static int res_7f0901d0 = 2131296720;

    public static int res_7f0901d1 = 2131296721;

    public static int res_7f0901d3 = 2131296723;

    public static int res_7f0901d4 = 2131296724;

    public static int res_7f0901d5 = 2131296725;

    public static int res_7f0901d6 = 2131296726;

    public static int res_7f0901d7 = 2131296727;

    public static int res_7f0901d8 = 2131296728;

    public static int res_7f0901ed = 2131296749;

    public static int res_7f0901f3 = 2131296755;

    /**
     * The second run restarts at 2131296355 and climbs strictly to 2131296536, just below the
     * first run's 2131296539, so no value repeats anywhere in the class.
     */
    public static int res_7f090063 = 2131296355;

    public static int res_7f09006c = 2131296364;

    public static int res_7f09006e = 2131296366;

    public static int res_7f090076 = 2131296374;

    public static int res_7f09008e = 2131296398;

    public static int res_7f09008f = 2131296399;

    public static int res_7f0900c2 = 2131296450;

    public static int res_7f0900d7 = 2131296471;

    public static int res_7f0900f5 = 2131296501;

    public static int res_7f0900f6 = 2131296502;

    public static int res_7f0900f7 = 2131296503;

    public static int res_7f0900fa = 2131296506;

    public static int res_7f0900fc = 2131296508;

    public static int res_7f0900fd = 2131296509;

    public static int res_7f0900ff = 2131296511;

    public static int res_7f090106 = 2131296518;

    public static int res_7f09010b = 2131296523;

    public static int res_7f09010d = 2131296525;

    public static int res_7f09010e = 2131296526;

    public static int res_7f09010f = 2131296527;

    public static int res_7f090110 = 2131296528;

    public static int res_7f090114 = 2131296532;

    public static int res_7f090115 = 2131296533;

    public static int res_7f090116 = 2131296534;

    public static int res_7f090117 = 2131296535;

    public static int res_7f090118 = 2131296536;
}
