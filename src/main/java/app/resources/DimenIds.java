package app.resources;

/**
 * These are resource ids, not dimension values. The fields are not final, so one assignment
 * changes them for every reader.
 */
@SuppressWarnings("unused")
public abstract class DimenIds {

    public static int itemSpacing = 2130903045;
    public static int itemPadding = 2130903046;
    public static int itemMargin = 2130903047;
    public static int itemInset = 2130903048;
}
