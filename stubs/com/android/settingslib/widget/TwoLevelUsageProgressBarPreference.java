// Stand-in for the vendor settings library's TwoLevelUsageProgressBarPreference (vendor firmware
// only): a header preference with a usage text, a bar of a first size against a total, and one
// summary under each level.
package com.android.settingslib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.motorola.appforecast.R;

/**
 * Each setter stores its value and calls notifyChanged so the row is bound again. Binding writes
 * the three texts and sets the bar to first over total as a whole percent: 3 of 12 gives 25, and a
 * total of zero or less gives 0.
 */
public class TwoLevelUsageProgressBarPreference extends Preference {
    private long totalSize;
    private long firstSize;
    private CharSequence usageText = "";
    private CharSequence firstSummary = "";
    private CharSequence secondSummary = "";

    public TwoLevelUsageProgressBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.settingslib_two_level_usage);
        setSelectable(false);
    }

    public void setTotalSize(long size) {
        totalSize = size;
        notifyChanged();
    }

    public void setFirstSize(long size) {
        firstSize = size;
        notifyChanged();
    }

    public void setUsageText(CharSequence text) {
        usageText = text;
        notifyChanged();
    }

    public void setFirstSummary(CharSequence text) {
        firstSummary = text;
        notifyChanged();
    }

    public void setSecondSummary(CharSequence text) {
        secondSummary = text;
        notifyChanged();
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        ((TextView) holder.findViewById(R.id.usage_text)).setText(usageText);
        ((TextView) holder.findViewById(R.id.first_summary)).setText(firstSummary);
        ((TextView) holder.findViewById(R.id.second_summary)).setText(secondSummary);
        ProgressBar bar = (ProgressBar) holder.findViewById(android.R.id.progress);
        bar.setProgress(totalSize <= 0 ? 0 : (int) (firstSize * 100 / totalSize));
    }
}
