package app.dialogs

import android.app.ActivityManager
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import app.feature.AiFeatureChecker
import app.resources.StringIds
import app.resources.XmlIds
import app.zram.AppOptManager
import app.zram.AppSettings
import app.callbacks.DialogCallback
import com.android.settingslib.widget.SelectorWithWidgetPreference
import com.android.settingslib.widget.TwoLevelUsageProgressBarPreference
import app.logging.AppLogger
import app.prefs.CheckinPrefs

/**
 * MemoryPreferenceFragment
 * - Shows memory usage and the selectable extension sizes.
 */
class MemoryPreferenceFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener {

    companion object {
        private val TAG = MemoryPreferenceFragment::class.java.simpleName
    }

    private lateinit var mHeaderPreference: TwoLevelUsageProgressBarPreference
    private lateinit var mChooseExtendSizePreference: Preference
    private lateinit var radioButtonPreference: SelectorWithWidgetPreference

    private fun updateDynamicOptions() {
        try {
            val sizes = AppOptManager.getZramAvailableSize()
            // With no sizes or the feature off, the chooser is removed from the screen and no option is
            // built; the current size is never read.
            if (sizes.isEmpty() || !AiFeatureChecker.isFeatureEnabled()) {
                preferenceScreen.removePreference(mChooseExtendSizePreference)
                return
            }

            val current = AppOptManager.getZramWbSize()

            // The AI option's key comes from zramAiOptionKey and is parsed with toLong(), so that
            // string must be numeric, or the catch below stops all options from being added.
            if (AppOptManager.isZramAiOptionSupported()) {
                context?.let { ctx ->
                    radioButtonPreference = SelectorWithWidgetPreference(context).apply {
                        setTitle(ctx.getString(StringIds.zramAiOptionTitle))
                        setSummary(
                            String.format(
                                ctx.getString(StringIds.zramAiOptionSummary),
                                AppSettings.formatSize(sizes.first().toInt())
                            )
                        )
                        // 50 stays below the 100 + i given to the size options.
                        setOrder(50)
                        setEnabled(AiFeatureChecker.isFeatureEnabled())
                        setChecked(AppOptManager.isZramAiOptionEnabled())
                        setKey(ctx.getString(StringIds.zramAiOptionKey))
                        setOnPreferenceClickListener(this@MemoryPreferenceFragment)
                    }
                    preferenceManager.preferenceScreen.addPreference(radioButtonPreference)

                    // Persist this option as the selected size when it is checked.
                    if (radioButtonPreference.isChecked) {
                        CheckinPrefs.setSelectedSize(
                            ctx.getString(StringIds.zramAiOptionKey).toLong()
                        )
                    }
                }
            }

            for (i in sizes.indices) {
                radioButtonPreference = SelectorWithWidgetPreference(context).apply {
                    this@MemoryPreferenceFragment.context?.let { ctx ->
                        setTitle(AppSettings.formatSize(sizes[i].toInt()) + " " + ctx.resources.getString(StringIds.sizeUnit))
                    }
                    // Three sizes get 100, 101 and 102, which follow the sizes' order and stay
                    // above the AI option's 50.
                    setOrder(100 + i)
                    // Show 'checked' only when AI is not enabled and this option matches current.
                    setChecked(!AppOptManager.isZramAiOptionEnabled() && (current == sizes[i] || (current < 0 && i == 0)))
                    setEnabled(AiFeatureChecker.isFeatureEnabled())
                    setKey(sizes[i].toString())
                    setOnPreferenceClickListener(this@MemoryPreferenceFragment)
                }
                preferenceManager.preferenceScreen.addPreference(radioButtonPreference)

                // The click handler compares against this saved key, so picking the checked option
                // again opens no dialog.
                if (radioButtonPreference.isChecked) {
                    CheckinPrefs.setSelectedSize(sizes[i])
                }
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "updateDynamicOptions", e)
        }
    }

    private fun updateHeader() {
        // getZramSizeFor receives the scaled figure: 8 becomes 8192.
        val total = AppSettings.getTotalMemory() * 1024
        val zram = AppSettings.getZramSizeFor(total)
        val totalWithZram = if (AiFeatureChecker.isFeatureEnabled()) total + zram else total

        AppLogger.debug(TAG, "total: $total, zram: $zram")

        // total + zram is passed whether or not the feature is enabled. Only the text below leaves
        // zram out when the feature is off.
        mHeaderPreference.setTotalSize(total + zram)
        mHeaderPreference.setFirstSize(total)
        mHeaderPreference.setUsageText(AppSettings.formatSize(totalWithZram.toInt()) + resources.getString(StringIds.sizeUnit))

        // This throws if the context is null. This runs only from onCreatePreferences.
        requireContext().let {
            mHeaderPreference.setFirstSummary(String.format(it.getString(StringIds.ramSizeSummary), AppSettings.formatSize(total.toInt())))
        }
        requireContext().let {
            mHeaderPreference.setSecondSummary(String.format(it.getString(StringIds.zramSizeSummary), AppSettings.formatSize(zram.toInt())))
        }

        mHeaderPreference.isEnabled = AiFeatureChecker.isFeatureEnabled()
    }

    override fun onCreatePreferences(bundle: Bundle?, rootKey: String?) {
        AppLogger.debug(TAG, "onCreatePreferences")
        setPreferencesFromResource(XmlIds.memoryPreferences, null)

        // The resource must define both keys, and the header must be a
        // TwoLevelUsageProgressBarPreference, or this throws.
        mHeaderPreference = findPreference<TwoLevelUsageProgressBarPreference>(getString(StringIds.zramHeaderKey))!!
        mChooseExtendSizePreference = findPreference<Preference>(getString(StringIds.zramSizeKey))!!

        // Both updates need the lateinit fields assigned above, or they throw
        // UninitializedPropertyAccessException.
        updateHeader()
        updateDynamicOptions()
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Both dialogs are shown on the fragment manager, so the click goes unhandled without one.
        if (fragmentManager == null) return false

        AppLogger.trace(TAG, "onPreferenceClick", preference.key + " clicked")

        val requested = preference.key
        // Keys are numeric strings: a size or the zramAiOptionKey value.
        if (!AppSettings.isZramSizeAllowed(requested.toLong())) {
            // Not enough memory: show informational prompt.
            PromptDialog().let {
                it.setCallback(NoOpDialogListener())
                it.show(fragmentManager!!, "NotEnoughMemory")
            }
        } else {
            // Only prompt when user chooses a different size than currently saved.
            if (CheckinPrefs.getSelectedSize(0) != preference.key.toLong()) {
                AppLogger.trace(TAG, "radiopreference", "unchecked")

                SingleChoiceDialog.newInstance(
                    requireContext(),
                    if (AppOptManager.isZramWbEnabled()) {
                        resources.getString(StringIds.restartToResizeMessage)
                    } else {
                        resources.getString(StringIds.restartToEnableMessage)
                    },
                    arrayOf<Long>()
                ).let {
                    it.setCallback(SizeChoiceDialogListener(preference))
                    it.show(fragmentManager!!, "EnoughMemory")
                }
            }
        }
        return true
    }

    /**
     * NoOp listener for the “not enough memory” informational prompt.
     */
    class NoOpDialogListener : DialogCallback {
        override fun onConfirm() { /* no-op */ }
        override fun onDismiss() { /* no-op */ }
    }

    /**
     * Listener for size selection; persists the selection and reboots unless running a monkey test.
     */
    class SizeChoiceDialogListener(
        private val preference: Preference
    ) : DialogCallback {

        override fun onConfirm() {
            AppLogger.debug(TAG, "choose size: " + preference.key.toLong())
            AiFeatureChecker.scheduleState(true, preference.key.toLong())

            // The pending flag is set only once, however often a size is confirmed.
            if (!CheckinPrefs.isRebootPending()) {
                CheckinPrefs.markRebootPending()
            }

            // A monkey test schedules the size and sets the flag, but it never reboots.
            if (ActivityManager.isUserAMonkey()) {
                AppLogger.trace(TAG, "showEnoughMemoryDialogFragment", "not reboot for monkey test")
            } else {
                AppSettings.rebootDevice()
            }
        }

        override fun onDismiss() {
            // no-op
        }
    }
}
