/*
 * A preference header that shows total physical memory and an extra zram amount as a progress bar,
 * two summary lines and a title. The sizes are read from AppSettings once, in the constructor. On
 * every bind the row's views are looked up again; updateText fills in the numbers and updateStatus
 * colours the secondary line and dot by AiFeatureChecker.isFeatureEnabled. Both update methods
 * catch and log any exception, so a failed lookup or format leaves the row partly filled instead
 * of crashing the list.
 */
package com.motorola.appforecast.ui.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import androidx.preference.internal.PreferenceImageView
import app.feature.AiFeatureChecker
import app.resources.ColorIds
import app.resources.DrawableIds
import app.resources.LayoutIds
import app.resources.StringIds
import app.ui.binding.PreferenceItemBinding
import app.zram.AppSettings
import app.logging.AppLogger

class ZRamHeaderPreference : Preference {
    private var secondaryDot: ImageView? = null
    private var summaryView: TextView? = null
    private var secondarySummaryView: TextView? = null
    private var titleView: TextView? = null
    private var iconView: PreferenceImageView? = null
    private var progressBar: ProgressBar? = null
    private var binding: PreferenceItemBinding? = null
    /**
     * Byte counts, fixed after construction; rebinding the row does not refresh them.
     */
    private var mZRam: Long = 0
    private var mTotal: Long = 0

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        this.mTotal = -1L
        this.mZRam = -1L
        layoutResource = LayoutIds.layoutZramHeader
        // Converts kilobytes to bytes, e.g. 8,000,000 KB becomes 8,192,000,000 bytes.
        this.mTotal = AppSettings.totalMemoryKb * 1024
        // The zram size is derived from the total byte count computed on the line above.
        this.mZRam = AppSettings.getZRamBytes(this.mTotal)
    }

    private fun updateStatus() {
        AppLogger.debug(
            TAG,
            "updateStatus",
            AiFeatureChecker.isFeatureEnabled().toString()
        )
        try {
            if (AiFeatureChecker.isFeatureEnabled()) {
                // When the feature is on, the zram line copies the RAM summary's current colour so
                // both lines look alike; when it is off, the line is greyed out.
                this.secondarySummaryView!!.setTextColor(this.summaryView!!.currentTextColor)
                this.secondaryDot!!.background =
                    AppCompatResources.getDrawable(context, DrawableIds.dotEnabled)
            } else {
                this.secondarySummaryView!!.setTextColor(context.getColor(ColorIds.secondaryGrey))
                this.secondaryDot!!.background =
                    AppCompatResources.getDrawable(context, DrawableIds.dotDisabled)
            }
        } catch (e: Exception) {
            AppLogger.error(
                TAG, "updateStatus",
                e
            )
        }
    }

    private fun updateText() {
        AppLogger.debug(
            TAG, "updateText",
            "mTotal: " + mTotal + ", mZRam: " + this.mZRam
        )
        try {
            // Percentage of RAM in RAM plus zram, truncated: total 8 GB and zram 4 GB give 8/12 =
            // 0.666, so 66. Float division by a zero sum yields NaN, and NaN.toInt() is 0.
            val progress = ((this.mTotal * 1.0f / (this.mTotal + this.mZRam)) * 100.0f).toInt()
            progressBar!!.progress = progress
            // The secondary progress sits one unit above the primary, so only a one-step sliver of
            // the secondary layer shows past the primary.
            progressBar!!.secondaryProgress = progress + 1
            summaryView!!.text = String.format(
                context.getString(StringIds.ramSizeSummary),
                AppSettings.formatBytes(
                    mTotal
                )
            )
            secondarySummaryView!!.text = String.format(
                context.getString(StringIds.zramSizeSummary),
                AppSettings.formatBytes(
                    mZRam
                )
            )
            // The title counts zram only when the feature is enabled; with 8 GB RAM and 4 GB zram
            // it shows 12 GB when on and 8 GB when off.
            val total = if (AiFeatureChecker.isFeatureEnabled()) this.mTotal + this.mZRam else this.mTotal
            titleView!!.text = formatTemplate(
                context,
                AppSettings.formatBytes(total)
            )
        } catch (e: Exception) {
            AppLogger.error(TAG, "updateText", e)
        }
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        // The holder's item view may be reused for another bind, so the binding and view fields
        // are reassigned every time.
        this.binding = PreferenceItemBinding.bind(holder.itemView)
        titleView = binding!!.titleText
        summaryView = binding!!.summaryText
        secondarySummaryView = binding!!.detailText
        secondaryDot = binding!!.badgeIcon
        iconView = binding!!.iconView
        progressBar = binding!!.progressBar
        // The views must be assigned before these calls, because both updates dereference them
        // with !!.
        updateText()
        updateStatus()
    }

    companion object {
        private val TAG: String = ZRamHeaderPreference::class.java.simpleName
        /**
         * expandTemplate puts the formatted size in place of ^1 and the StringIds.sizeUnit text
         * in place of ^2.
         */
        fun formatTemplate(context: Context, size: String?): CharSequence {
            return TextUtils.expandTemplate(
                context.getText(StringIds.memorySizeTemplate),
                size,
                context.getText(
                    StringIds.sizeUnit
                )
            )
        }
    }
}
