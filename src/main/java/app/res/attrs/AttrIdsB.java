package app.res.attrs;

/**
 * The value is the name's hex suffix: 0x7f0901a1 = 2131296673.
 */
public abstract class AttrIdsB {

    public static int res_7f0901a1 = 2131296673;
}
