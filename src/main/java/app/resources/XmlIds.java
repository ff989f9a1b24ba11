package app.resources;

/**
 * Preference-screen XML resource ids; pass them where a preferences resource id is expected.
 */
@SuppressWarnings("unused")
public abstract class XmlIds {

    public static int settingsPreferences = 2132017152;
    public static int memoryPreferences = 2132017153;
}
