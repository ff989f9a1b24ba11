/*
 * Holds 55 public static int fields whose literal initializers run when the class loads. None is
 * final, so none is a compile-time constant. Callers read each value at run time, the fields can't
 * be switch case labels, and a reassignment anywhere is seen by every later reader.
 */
package app.res.resources;

public abstract class DimenIds {

    /**
     * The first run opens with six consecutive values, 2131165758 through 2131165763, and climbs
     * to 2131165954. After that point, declaration order stops following numeric order.
     */
    public static int res_7f07023e = 2131165758;

    public static int res_7f07023f = 2131165759;

    public static int res_7f070240 = 2131165760;

    public static int res_7f070241 = 2131165761;

    public static int res_7f070242 = 2131165762;

    public static int res_7f070243 = 2131165763;

    public static int res_7f070247 = 2131165767;

    public static int res_7f070248 = 2131165768;

    public static int res_7f070279 = 2131165817;

    public static int res_7f07027a = 2131165818;

    public static int res_7f07027c = 2131165820;

    public static int res_7f070280 = 2131165824;

    public static int res_7f070281 = 2131165825;

    public static int res_7f070282 = 2131165826;

    public static int res_7f07028e = 2131165838;

    public static int res_7f07028f = 2131165839;

    public static int res_7f070290 = 2131165840;

    public static int res_7f070291 = 2131165841;

    public static int res_7f070292 = 2131165842;

    public static int res_7f0702a8 = 2131165864;

    public static int res_7f0702aa = 2131165866;

    public static int res_7f0702bc = 2131165884;

    public static int res_7f0702c7 = 2131165895;

    public static int res_7f0702e9 = 2131165929;

    public static int res_7f0702f5 = 2131165941;

    public static int res_7f070302 = 2131165954;

    /**
     * From here two runs interleave. The low values 2131165282, 2131165297, 2131165301 and
     * 2131165302 alternate with 2131165955, 2131165956 and 2131165957, which close the high run.
     */
    public static int res_7f070062 = 2131165282;

    public static int res_7f070303 = 2131165955;

    public static int res_7f070071 = 2131165297;

    public static int res_7f070304 = 2131165956;

    public static int res_7f070075 = 2131165301;

    public static int res_7f070305 = 2131165957;

    public static int res_7f070076 = 2131165302;

    /**
     * The low run continues ascending from 2131165307 to 2131165757. That is one below the high
     * run's first value, 2131165758, so the two runs don't overlap.
     */
    public static int res_7f07007b = 2131165307;

    public static int res_7f07008a = 2131165322;

    public static int res_7f07008b = 2131165323;

    public static int res_7f070091 = 2131165329;

    public static int res_7f0700b7 = 2131165367;

    public static int res_7f0700b8 = 2131165368;

    public static int res_7f0700bb = 2131165371;

    public static int res_7f0700bc = 2131165372;

    public static int res_7f0700bd = 2131165373;

    public static int res_7f0700f8 = 2131165432;

    public static int res_7f0700fa = 2131165434;

    public static int res_7f0700fc = 2131165436;

    public static int res_7f0700fd = 2131165437;

    public static int res_7f07015a = 2131165530;

    public static int res_7f07022a = 2131165738;

    public static int res_7f07022b = 2131165739;

    public static int res_7f07022c = 2131165740;

    public static int res_7f070232 = 2131165746;

    public static int res_7f07023a = 2131165754;

    public static int res_7f07023b = 2131165755;

    public static int res_7f07023c = 2131165756;

    public static int res_7f07023d = 2131165757;
}
