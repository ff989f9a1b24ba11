// Stand-in for the platform settings library's SettingsSpinner (not published as a package): a
// drop-down Spinner as settings screens show it.
package com.android.settingslib.widget.settingsspinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class SettingsSpinner extends Spinner {
    public SettingsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.spinnerStyle, Spinner.MODE_DROPDOWN);
    }
}
