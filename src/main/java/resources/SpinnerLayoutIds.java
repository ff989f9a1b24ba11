/*
 * Points at the platform's stock spinner item and drop-down item layouts.
 */
package resources;

public abstract class SpinnerLayoutIds {
    public static int spinnerItem = android.R.layout.simple_spinner_item;
    public static int spinnerDropDownItem = android.R.layout.simple_spinner_dropdown_item;
}
