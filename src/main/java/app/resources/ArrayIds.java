package app.resources;

/**
 * String-array resource ids: the quick-launch package groups and the app chooser's sort order.
 * The fields are not final, so one assignment changes them for every reader.
 */
@SuppressWarnings("unused")
public abstract class ArrayIds {

    public static int quickLaunchGroups = 2130903045;
    public static int quickLaunchPackages = 2130903046;
    public static int sortLabels = 2130903047;
    public static int sortValues = 2130903048;
}
