package app.res.attrs;

/** Styleable attribute ids and the index of its single attribute. */
public abstract class AttrIdsC {

    public static int[] attrs = new int[]{2130968625};

    /**
     * Index into attrs, so it must stay below attrs.length, which is 1.
     */
    public static int attrIndex = 0;
}
