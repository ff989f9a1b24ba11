/*
 * Shows a scrolling text screen holding a fixed summary string, followed by the last optimisation
 * date when AiFeatureChecker reports one. onCreate inflates the layout and keeps its text view.
 * onResume rebuilds the text each time the screen returns, so setupViews must run before
 * updateHidSummary.
 */
package com.motorola.appforecast.ui.activity

import android.os.Bundle
import android.widget.TextView
import app.ui.binding.ScrollLayoutBinding
import app.feature.AiFeatureChecker
import app.logging.AppLogger
import app.resources.DrawableIds
import app.resources.StringIds
import app.ui.CompatBaseActivity
import java.text.DateFormat
import java.util.Date

class HidSummarySettingsActivity : CompatBaseActivity() {

    private lateinit var binding: ScrollLayoutBinding
    private lateinit var mHidSummary: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        AppLogger.debug(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setupViews()
    }

    override fun onResume() {
        super.onResume()

        // Rebuilt on every resume so the date tracks the latest value from AiFeatureChecker.
        updateHidSummary()
    }

    private fun setupViews() {
        binding = ScrollLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        mHidSummary = binding.scrollText

        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(DrawableIds.iconBack)
        actionBar?.setElevation(0F)
    }

    /**
     * tsString is parsed as epoch milliseconds: "0" gives the date of 1 January 1970 in the
     * default locale's date format. The text is appended only after parsing and formatting
     * succeed.
     */
    private fun updateHidSummary() {
        var text = this.getString(StringIds.hidSummaryText)
        try {
            val tsString: String? = AiFeatureChecker.getLastOptimTime()
            AppLogger.verbose(TAG, "updateHidSummary", "tsString: $tsString")
            if (tsString != null) {
                text += String.format(
                    this.getString(StringIds.hidSummaryLastOptimised),
                    DateFormat.getDateInstance().format(Date(tsString.toLong()))
                )
            }
        } catch (e: Exception) {
            // A non-numeric tsString or a format failure lands here, leaving the summary without a
            // date.
            AppLogger.error(TAG, "updateHidSummary", e)
        }
        mHidSummary.text = text
    }

    companion object {
        private val TAG = HidSummarySettingsActivity::class.java.simpleName
    }
}
