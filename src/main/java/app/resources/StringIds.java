package app.resources;

import com.motorola.appforecast.R;

/**
 * String resource ids, read through Resources or Context. Field order does not follow value order:
 * stringTitle 2131820573 is listed after stringSettingsR 2131820782. Values also skip, e.g.
 * stringSettingsB 2131820763 to stringSettingsC 2131820765, so an id cannot be computed from its
 * neighbour by an offset.
 */
@SuppressWarnings("unused")
public abstract class StringIds {

    public static int stringSettingsA = 2131820762;
    public static int stringSettingsB = 2131820763;
    public static int stringSettingsC = 2131820765;
    public static int stringSettingsD = 2131820766;
    public static int stringSettingsE = 2131820767;
    public static int stringSettingsF = 2131820768;
    public static int stringSettingsG = 2131820769;
    public static int stringSettingsH = 2131820771;
    public static int stringSettingsI = 2131820772;
    public static int stringSettingsJ = 2131820773;
    public static int stringSettingsK = 2131820774;
    public static int stringSettingsL = 2131820775;
    public static int stringSettingsM = 2131820776;
    public static int stringSettingsN = 2131820777;
    public static int stringSettingsO = 2131820778;
    public static int stringSettingsP = 2131820779;
    public static int stringSettingsQ = 2131820781;
    public static int stringSettingsR = 2131820782;
    public static int stringTitle = 2131820573;
    public static int stringSummary = 2131820575;
    public static int stringButton = 2131820576;
    public static int stringLabel = 2131820577;
    public static int stringHint = 2131820578;
    public static int stringError = 2131820579;
    public static int stringWarning = 2131820580;
    public static int stringEmpty = 2131820604;
    public static int stringLoading = 2131820606;
    public static int stringRetry = 2131820607;
    public static int stringDone = 2131820608;
    public static int stringEnable = 2131820716;
    public static int stringDisable = 2131820717;
    public static int stringConfirm = 2131820718;
    public static int stringCancel = 2131820725;
    public static int stringOk = 2131820727;
    public static int stringDetails = 2131820728;
    public static int stringHelp = 2131820732;
    public static int stringNext = 2131820733;
    public static int stringBack = 2131820734;
    public static int stringSave = 2131820735;
    public static int stringDelete = 2131820736;
    public static int stringShare = 2131820750;
    public static int stringOpen = 2131820753;
    public static int stringClose = 2131820754;
    public static int stringRefresh = 2131820761;
    public static int zramNotificationTitle = R.string.zram_notification_title;
    public static int zramNotificationText = R.string.zram_notification_text;
    public static int zramDialogText = R.string.zram_dialog_text;
    public static int zramWbDialogText = R.string.zram_wb_dialog_text;
}
