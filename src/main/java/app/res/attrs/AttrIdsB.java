package app.res.attrs;

/**
 * The id of the button bar's left spacer, space_left: 0x7f0901a1 = 2131296673.
 */
public abstract class AttrIdsB {

    public static int spaceLeft = 2131296673;
}
