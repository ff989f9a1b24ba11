package app.resources;

/**
 * Menu resource id; inflate it with a MenuInflater rather than using the number itself.
 */
@SuppressWarnings("unused")
public abstract class MenuIds {

    public static int settingsMenu = 2131623936;
}
