/*
 * Layout resource ids kept as literal ints. The binding classes pass them to
 * LayoutInflater.inflate, e.g. layoutBanner for LayoutFrameBinding and layoutButtons for
 * ButtonBarBinding. The fields are not final, so reassigning one changes what every later inflate
 * loads.
 */
package app.resources;

@SuppressWarnings("unused")
public abstract class LayoutIds {

    public static int layoutBanner = 2131492892;
    public static int layoutScroll = 2131492894;
    public static int layoutSpinner = 2131492895;
    public static int layoutFrame = 2131492896;
    public static int layoutSwitchBar = 2131492897;
    public static int layoutLicenses = 2131492922;
    public static int layoutImageRow = 2131493002;
    public static int layoutRelative = 2131493003;
    public static int layoutButtons = 2131493020;
    public static int layoutChoiceRow = 2131493021;
    public static int layoutChoiceTitle = 2131493022;
    public static int layoutZramHeader = 2131493023;
}
