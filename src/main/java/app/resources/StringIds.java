/*
 * Keeps string resource ids in public static int fields. Most are fixed literals, and four take
 * their values from the generated R.string class. Because the fields are not final, any code can
 * reassign one, and every reader after that sees the new value. Callers must pass these ids to
 * Resources or Context to get text; the ints themselves carry no text.
 */
package app.resources;

import com.motorola.appforecast.R;

/**
 * String resource ids, read through Resources or Context. Field order does not follow value order:
 * adaptivePerformanceKey 2131820573 is listed after stringSettingsR 2131820782. Values also
 * skip, e.g. zramAiOptionTitle 2131820763 to stringSettingsC 2131820765, so an id cannot be
 * computed from its neighbour by an offset.
 */
@SuppressWarnings("unused")
public abstract class StringIds {

    public static int zramAiOptionKey = 2131820762;
    public static int zramAiOptionTitle = 2131820763;
    public static int stringSettingsC = 2131820765;
    public static int notEnoughStorageMessage = 2131820766;
    public static int notEnoughStorageButton = 2131820767;
    public static int notEnoughStorageTitle = 2131820768;
    public static int zramSizeKey = 2131820769;
    public static int zramHeaderKey = 2131820771;
    public static int memoryExtensionKey = 2131820772;
    public static int ramSizeSummary = 2131820773;
    public static int zramSizeSummary = 2131820774;
    public static int restartButton = 2131820775;
    public static int restartToEnableMessage = 2131820776;
    public static int restartToResizeMessage = 2131820777;
    public static int chooseSizePrompt = 2131820778;
    public static int memoryExtensionTitle = 2131820779;
    public static int stringSettingsQ = 2131820781;
    public static int stringSettingsR = 2131820782;
    /**
     * From here the literals climb again from a lower base, 2131820573, rising field by field
     * through this second block.
     */
    public static int adaptivePerformanceKey = 2131820573;
    public static int stringSummary = 2131820575;
    public static int allowUsageAccess = 2131820576;
    public static int privacyDescriptionEngine = 2131820577;
    public static int privacyDescriptionAiService = 2131820578;
    public static int privacyClosingEngine = 2131820579;
    public static int privacyClosingAiService = 2131820580;
    public static int sizeUnit = 2131820604;
    public static int hidSummaryKey = 2131820606;
    public static int hidSummaryText = 2131820607;
    public static int hidSummaryLastOptimised = 2131820608;
    public static int usageAccessLostEngine = 2131820716;
    public static int usageAccessLostAiService = 2131820717;
    public static int usageAccessLostTitle = 2131820718;
    public static int privacyTitle = 2131820725;
    public static int privacyPolicyLink = 2131820727;
    public static int quickLaunchKey = 2131820728;
    public static int addApp = 2131820732;
    public static int quickLaunchPrompt = 2131820733;
    public static int appsChosen = 2131820734;
    public static int noAppsChosen = 2131820735;
    public static int oneAppChosen = 2131820736;
    public static int memorySizeTemplate = 2131820750;
    public static int summaryOff = 2131820753;
    public static int summaryOn = 2131820754;
    /**
     * At 2131820761, this second block ends one below zramAiOptionKey's 2131820762 at the top of
     * the class, so the two blocks meet without overlapping.
     */
    public static int zramAiOptionSummary = 2131820761;
    /**
     * These four take their values from R.string instead of a written literal, so they follow
     * whatever ids the generated R class holds for these entries.
     */
    public static int zramNotificationTitle = R.string.zram_notification_title;
    public static int zramNotificationText = R.string.zram_notification_text;
    public static int zramDialogText = R.string.zram_dialog_text;
    public static int zramWbDialogText = R.string.zram_wb_dialog_text;
}
