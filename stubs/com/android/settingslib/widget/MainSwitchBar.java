// Stand-in for the platform settings library's MainSwitchBar (not published as a package): the
// bar with one switch at the top of a settings screen, built on a LinearLayout and a Switch.
package com.android.settingslib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Switch whose text is the bar's content description at construction, and starts hidden
 * until show() is called. A click on the bar toggles the switch, and each switch change goes once
 * to each listener registered without duplicates. The listeners are called from a copy of the
 * list.
 */
public class MainSwitchBar extends LinearLayout implements CompoundButton.OnCheckedChangeListener {
    private final Switch switchWidget;
    private final List<CompoundButton.OnCheckedChangeListener> listeners = new ArrayList<>();

    public MainSwitchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        switchWidget = new Switch(context);
        switchWidget.setText(getContentDescription());
        switchWidget.setOnCheckedChangeListener(this);
        addView(switchWidget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(v -> switchWidget.toggle());
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public boolean isChecked() {
        return switchWidget.isChecked();
    }

    public void setChecked(boolean checked) {
        switchWidget.setChecked(checked);
    }

    public void addOnSwitchChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        for (CompoundButton.OnCheckedChangeListener listener : new ArrayList<>(listeners)) {
            listener.onCheckedChanged(buttonView, isChecked);
        }
    }
}
