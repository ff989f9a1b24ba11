/*
 * Drawable resource ids, kept as literal values in mutable public static fields; nothing in this
 * class reads them.
 */
package app.resources;

@SuppressWarnings("unused")
public abstract class DrawableIds {

    public static int iconBack = 2131230866;
    public static int iconAdd = 2131230870;
    public static int iconInfo = 2131230887;
    public static int dotDisabled = 2131231004;
    public static int dotEnabled = 2131231005;
}
