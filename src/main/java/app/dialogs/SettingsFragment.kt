/*
 * Builds a settings screen from a preference XML resource, keeps only the entries that the feature
 * checks allow, and opens a separate activity when one of the remaining entries is tapped. The
 * adaptive-performance switch stays in step with the shared view model's apStatus in both
 * directions. Observers push the model's value into the switch, and onPause sends a changed switch
 * value out to the feature checker and a content provider. Turning the switch on can first show a
 * privacy dialog, and dismissing that dialog can undo the change. onCreatePreferences must run
 * before onViewCreated, because the observers use the lateinit fields it fills.
 */
package app.dialogs

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SwitchPreference
import app.callbacks.DialogCallback
import app.feature.AiFeatureChecker
import app.feature.AppForecastProvider
import app.forecast.core.AppUsagePermission
import app.logging.AppLogger
import app.prefs.CheckinPrefs
import app.resources.StringIds
import app.resources.XmlIds
import com.motorola.appforecast.ui.activity.HidSummarySettingsActivity
import com.motorola.appforecast.ui.activity.QuickLaunchSettingsActivity
import com.motorola.appforecast.ui.activity.ZRamSettingsActivity
import com.motorola.focal.applist.ui.activity.AppListActivity
import viewmodel.memory.AppForecastSettingsViewModel

class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceChangeListener,
    Preference.OnPreferenceClickListener {

    /**
     * Scoped to the host activity, so other fragments of that activity share the same apStatus,
     * appCount and usagePermission.
     */
    private val viewModel: AppForecastSettingsViewModel by activityViewModels()

    /**
     * These fields are set in onCreatePreferences. They keep their preferences even after removal
     * from the screen, so the change and click handlers can match on them with when.
     */
    private lateinit var mAPPreference: SwitchPreference
    private lateinit var mZRamPreference: Preference
    private lateinit var mQuickLaunchPreference: Preference
    private lateinit var mHidSummary: Preference
    private lateinit var mFocal: Preference

    override fun onPause() {
        super.onPause()
        AppLogger.trace(TAG, "onPause")
        syncApStatus()
    }

    /**
     * The body runs only on devices without quick launch, because onCreatePreferences removes this
     * switch when quick launch is supported. It returns early when the switch already matches the
     * model, so pausing without a change sends nothing. Example: with the switch on and apStatus
     * false, it enables adaptive performance and calls the provider with key_ap_enable = true.
     */
    private fun syncApStatus() {
        if (!AiFeatureChecker.isQuickLaunchSupported()) {
            val checked = mAPPreference.isChecked
            val currentAPStatus = viewModel.apStatus.value
            AppLogger.debug(TAG, "notifyAPStatusChanged", "checked: $checked currentAPStatus: $currentAPStatus")
            if (checked == currentAPStatus) return
            if (checked) AiFeatureChecker.enableAdaptivePerformance()
            else AiFeatureChecker.disableAdaptivePerformance()

            // When the fragment is detached and context is null, the provider call is skipped
            // without error.
            val extras = Bundle().apply { putBoolean("key_ap_enable", checked) }
            context?.contentResolver?.call(AppForecastProvider.getFeatureUri(), "method_notify_ap_status_changed", "", extras)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The summary wording depends on the count. A count of 0 or 1 has its own string, and any
        // other count, such as 5, is formatted into the plural string.
        viewModel.appCount.observe(viewLifecycleOwner) { appCount ->
            mQuickLaunchPreference.summary = when (appCount) {
                0 -> getString(StringIds.noAppsChosen)
                1 -> getString(StringIds.oneAppChosen)
                else -> getString(StringIds.appsChosen).format(appCount)
            }
        }

        // The switch is written only when it differs from the model. Setting isChecked from code
        // does not call onPreferenceChange, so this cannot reopen the privacy dialog.
        viewModel.apStatus.observe(viewLifecycleOwner) { apStatus ->
            AppLogger.debug(TAG, "getAPStatus", "${mAPPreference.isChecked} : $apStatus")
            if (mAPPreference.isChecked != apStatus) {
                mAPPreference.isChecked = apStatus!!
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(XmlIds.settingsPreferences)
        // Every lookup uses !!, so each key must exist in the XML resource, or creation fails with
        // a NullPointerException.
        mAPPreference = findPreference(getString(StringIds.adaptivePerformanceKey))!!
        mAPPreference.onPreferenceChangeListener = this
        mZRamPreference = findPreference(getString(StringIds.memoryExtensionKey))!!
        mZRamPreference.onPreferenceClickListener = this
        mQuickLaunchPreference = findPreference(getString(StringIds.quickLaunchKey))!!
        mQuickLaunchPreference.onPreferenceClickListener = this
        mHidSummary = findPreference(getString(StringIds.hidSummaryKey))!!
        mHidSummary.onPreferenceClickListener = this
        mFocal = findPreference("focal_key")!!
        mFocal.onPreferenceClickListener = this

        val isSupportZRam = AiFeatureChecker.isSupportedByPlatform()
        val isQuickLaunchSupport = AiFeatureChecker.isQuickLaunchSupported()
        val isHidSummarySupport = AiFeatureChecker.isHidSummarySupported()
        val isFocalModeSupport = AiFeatureChecker.isFocalModeEnabled()
        AppLogger.debug(
            TAG,
            "onCreatePreferences",
            "isSupportZRam: $isSupportZRam, isQuickLaunchSupport: $isQuickLaunchSupport, isHidSummarySupport: $isHidSummarySupport, isFocalModeSupport: $isFocalModeSupport"
        )

        if (!isSupportZRam) {
            preferenceScreen.removePreference(mZRamPreference)
        } else {
            // The summary reflects whether the feature is enabled at creation time only, and this
            // class does not refresh it later.
            if (AiFeatureChecker.isFeatureEnabled()) mZRamPreference.summary = getString(StringIds.summaryOn)
            else mZRamPreference.summary = getString(StringIds.summaryOff)
        }
        // Quick launch and the adaptive-performance switch exclude each other, so exactly one of
        // the two stays on the screen.
        if (!isQuickLaunchSupport) preferenceScreen.removePreference(mQuickLaunchPreference)
        else preferenceScreen.removePreference(mAPPreference)
        if (!isHidSummarySupport) {
            preferenceScreen.removePreference(mHidSummary)
        }

        if (!isFocalModeSupport) {
            preferenceScreen.removePreference(mFocal)
        }
    }

    /**
     * Always returns true, so the switch takes the new value at once, and the privacy dialog may
     * revert it afterwards.
     */
    override fun onPreferenceChange(preference: Preference, newValue: Any): Boolean {
        when (preference) {
            mAPPreference -> {
                // The dialog is shown only when three things hold: the switch is being turned on,
                // usage permission is known to be missing (false, not null), and the feature
                // checker reports the feature as unsupported.
                if (newValue as Boolean && viewModel.usagePermission.value == false && !AiFeatureChecker.isSupported()) {
                    PrivacyDialog().apply {
                        this.callback = object : DialogCallback {
                            // Records whether the positive action ran, so onDismiss can tell a
                            // confirm from a cancel.
                            private var confirmed = false

                            override fun onConfirm() {
                                AppLogger.debug(TAG, "onPreferenceChange", "onPositive")
                                confirmed = true
                                // Acceptance is saved before usage access is requested.
                                CheckinPrefs.setPrivacyAccepted(true)
                                AppUsagePermission.requestUsagePermission()
                            }

                            override fun onDismiss() {
                                AppLogger.debug(TAG, "onPreferenceChange", "onDismiss")
                                // Dismissing without confirming (the positive button dismisses
                                // too) reverts the switch, since the change was already accepted below.
                                if (!confirmed) mAPPreference.isChecked = false
                            }
                        }
                    }.show(parentFragmentManager, PrivacyDialog.getTag())
                }
                return true
            }
        }
        return true
    }

    /**
     * Each known preference opens its own settings activity. Any other preference is ignored, and
     * every click is reported as handled.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        when (preference) {
            mZRamPreference -> {
                startActivity(Intent(activity, ZRamSettingsActivity::class.java))
            }
            mQuickLaunchPreference -> {
                startActivity(Intent(activity, QuickLaunchSettingsActivity::class.java))
            }
            mHidSummary -> {
                startActivity(Intent(activity, HidSummarySettingsActivity::class.java))
            }
            mFocal -> {
                startActivity(Intent(activity, AppListActivity::class.java))
            }
        }
        return true
    }


    companion object {
        private val TAG = SettingsFragment::class.java.simpleName
    }
}
