package app.resources;

/**
 * View and menu-item ids. The bindings pass view ids to ViewBindings.findChildViewById; an id
 * absent from the inflated layout makes bind throw.
 * Values are spread unevenly, e.g. buttonPrimary 2131296351 to spinnerSelector 2131296435, so
 * never derive one id from another.
 */
@SuppressWarnings("unused")
public abstract class ViewIds {

    public static int recyclerList = 2131296332;
    public static int buttonPrimary = 2131296351;
    public static int buttonSecondary = 2131296352;
    public static int buttonTertiary = 2131296353;
    public static int spinnerSelector = 2131296435;
    public static int layoutContainer = 2131296442;
    public static int imageLeading = 2131296464;
    public static int layoutBody = 2131296465;
    public static int imageTrailing = 2131296477;
    public static int divider = 2131296478;
    public static int mainSwitch = 2131296495;
    public static int textHeader = 2131296520;
    public static int menuHelp = 2131296530;
    public static int menuLicenses = 2131296585;
    public static int menuClearData = 2131296609;
    public static int statusDot = 2131296649;
    public static int textDetail = 2131296650;
    public static int spaceLeft = 2131296673;
    public static int spaceCenter = 2131296716;
    public static int spaceRight = 2131296717;
    public static int textBadge = 2131296730;
    public static int textSummary = 2131296746;
    public static int scrollContent = 2131296747;
    public static int textTitle = 2131296748;
    public static int topBanner = 2131296756;
    public static int licensesWebView = 2131296763;
}
