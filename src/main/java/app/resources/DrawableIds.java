package app.resources;

/**
 * Drawable resource ids; they must match the packaged resources and are never computed here.
 */
@SuppressWarnings("unused")
public abstract class DrawableIds {

    public static int iconBack = 2131230866;
    public static int iconNext = 2131230870;
    public static int iconInfo = 2131230887;
    public static int iconSwitch = 2131231004;
    public static int iconWarning = 2131231005;
}
