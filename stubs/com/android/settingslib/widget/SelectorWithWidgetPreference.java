// Stand-in for the platform settings library's SelectorWithWidgetPreference (not published as a
// package): a radio-button row in a preference list. A click goes to the click listener only;
// the owner decides what becomes checked.
package com.android.settingslib.widget;

import android.content.Context;

import androidx.preference.CheckBoxPreference;

import com.motorola.appforecast.R;

public class SelectorWithWidgetPreference extends CheckBoxPreference {
    public SelectorWithWidgetPreference(Context context) {
        super(context);
        setWidgetLayoutResource(R.layout.settingslib_selector_widget);
    }

    @Override
    protected void onClick() {
    }
}
