/*
 * Holds 51 public static int values set by literal initializers when the class loads; the abstract
 * modifier only blocks direct instantiation, because no member is abstract. None of the fields is
 * final, so Java treats none of them as a compile-time constant. They are not inlined into callers
 * and can't serve as switch case labels. Any assignment elsewhere changes the value that every
 * later reader sees.
 */
package app.res.resources;

public abstract class AttrIdsD {

    /**
     * Declaration order is not numeric order. This first run ascends from 2130969396 to
     * 2130969772, and the run further down ascends from 2130968635 to 2130969393.
     */
    public static int res_7f040334 = 2130969396;

    public static int res_7f040335 = 2130969397;

    public static int res_7f040337 = 2130969399;

    public static int res_7f040339 = 2130969401;

    public static int res_7f04033a = 2130969402;

    public static int res_7f04033b = 2130969403;

    public static int res_7f04033f = 2130969407;

    public static int res_7f040340 = 2130969408;

    public static int res_7f040341 = 2130969409;

    public static int res_7f040343 = 2130969411;

    public static int res_7f040346 = 2130969414;

    public static int res_7f040347 = 2130969415;

    public static int res_7f04035b = 2130969435;

    public static int res_7f0403a3 = 2130969507;

    public static int res_7f0403ea = 2130969578;

    public static int res_7f040400 = 2130969600;

    public static int res_7f040401 = 2130969601;

    public static int res_7f040403 = 2130969603;

    public static int res_7f040404 = 2130969604;

    public static int res_7f040405 = 2130969605;

    public static int res_7f040406 = 2130969606;

    public static int res_7f040465 = 2130969701;

    public static int res_7f04047d = 2130969725;

    public static int res_7f040480 = 2130969728;

    public static int res_7f0404ac = 2130969772;

    /**
     * The second ascending run starts here at 2130968635. Its last value, 2130969393, sits three
     * below the first run's 2130969396, so the two runs never overlap.
     */
    public static int res_7f04003b = 2130968635;

    public static int res_7f040043 = 2130968643;

    public static int res_7f04007f = 2130968703;

    public static int res_7f0400aa = 2130968746;

    public static int res_7f0400c8 = 2130968776;

    public static int res_7f0400e4 = 2130968804;

    public static int res_7f0400eb = 2130968811;

    public static int res_7f0400ec = 2130968812;

    public static int res_7f0400ee = 2130968814;

    public static int res_7f0400fe = 2130968830;

    public static int res_7f040107 = 2130968839;

    public static int res_7f04010e = 2130968846;

    public static int res_7f040114 = 2130968852;

    public static int res_7f040198 = 2130968984;

    public static int res_7f04019a = 2130968986;

    public static int res_7f04019b = 2130968987;

    public static int res_7f04019c = 2130968988;

    public static int res_7f0401e8 = 2130969064;

    public static int res_7f040240 = 2130969152;

    public static int res_7f040241 = 2130969153;

    public static int res_7f0402e9 = 2130969321;

    public static int res_7f0402ea = 2130969322;

    public static int res_7f0402f7 = 2130969335;

    public static int res_7f0402ff = 2130969343;

    public static int res_7f04030d = 2130969357;

    public static int res_7f040331 = 2130969393;
}
