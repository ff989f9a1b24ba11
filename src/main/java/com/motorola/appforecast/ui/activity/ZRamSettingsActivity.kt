package com.motorola.appforecast.ui.activity

import android.app.ActivityManager
import android.os.Bundle
import android.widget.CompoundButton
import androidx.activity.viewModels
import app.ui.binding.SwitchBarBinding
import callback.DialogCallback
import com.android.settingslib.widget.MainSwitchBar
import app.dialogs.MemoryPreferenceFragment
import app.dialogs.PromptDialog
import app.dialogs.SingleChoiceDialog
import app.feature.AiFeatureChecker
import log.AppLogger
import app.forecast.core.ZRamNotifier
import prefs.CheckinPrefs
import app.resources.StringIds
import app.resources.ViewIds
import app.ui.CompatBaseActivity
import viewmodel.memory.ZramStateViewModel
import app.zram.AppOptManager
import app.zram.AppSettings

class ZRamSettingsActivity : CompatBaseActivity(), CompoundButton.OnCheckedChangeListener {
    companion object {
        private val TAG: String = ZRamSettingsActivity::class.java.simpleName
    }

    private lateinit var binding: SwitchBarBinding
    private lateinit var mSwitchBar: MainSwitchBar

    private val memoryViewModel by viewModels<ZramStateViewModel>()

    /**
     * The current status wins. Until it has a value, the feature flag stands in for the on/off
     * state.
     */
    private fun changeMemoryExtensionState() {
        try {
            val zRamStateLiveData = memoryViewModel.status
            val checked = zRamStateLiveData.value ?: AiFeatureChecker.isFeatureEnabled()
            // The warning alone is shown only when switching on and isZramSizeAllowed(-1) fails.
            // Switching off always goes to the choice dialog.
            if (!checked && !AppSettings.isZramSizeAllowed(-1)) {
                showNotEnoughMemoryDialog()
            } else {
                showEnoughMemoryDialog(checked)
            }
        } catch (e: Exception) {
            AppLogger.logError(TAG, "changeMemoryExtensionState", e)
        }
    }

    private fun setUpView() {
        binding = SwitchBarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val ui = MemoryPreferenceFragment()
        supportFragmentManager.k()
            .n(ViewIds.layoutContainer, ui)
            .g()
        mSwitchBar = binding.mainSwitchBar
        mSwitchBar.g()
        mSwitchBar.b(this)
    }

    private fun showEnoughMemoryDialog(checked: Boolean) {
        val model =
            if (AppOptManager.isZramWbEnabled()) {
                resources.getString(StringIds.zramWbDialogText)
            } else {
                resources.getString(StringIds.zramDialogText)
            }
        // With writeback enabled the dialog offers no size choices, only its message.
        val choices: Array<Long> =
            if (AppOptManager.isZramWbEnabled()) {
                arrayOf()
            } else {
                AppOptManager.getZramAvailableSize()
            }
        val dialog = SingleChoiceDialog.newInstance(this, model, choices)
        dialog.setCallback(
            object : DialogCallback {
                override fun onPositive() {
                    AppLogger.logDebug(TAG, "showEnoughMemoryDialogFragment", "checked: $checked")
                    // A selectedId of 0 or less means no size was picked, so only the feature flag
                    // is flipped.
                    if (dialog.selectedId > 0) {
                        // 999 skips the size check. Any other picked size must pass
                        // isZramSizeAllowed, or the warning is shown instead.
                        if (dialog.selectedId != 999L && !AppSettings.isZramSizeAllowed(dialog.selectedId)) {
                            val dialogPrompt = PromptDialog()
                            dialogPrompt.setCallback(
                                object : DialogCallback {
                                    override fun onPositive() {
                                        AppLogger.logDebug(
                                            TAG,
                                            "showNotEnoughMemoryDialogFragment",
                                            "onPositive"
                                        )
                                        onDialogDismissed()
                                    }

                                    override fun onDismiss() {
                                        AppLogger.logDebug(
                                            TAG,
                                            "showNotEnoughMemoryDialogFragment",
                                            "onDismiss"
                                        )
                                        onDialogDismissed()
                                    }
                                }
                            )
                            dialogPrompt.X1(supportFragmentManager, "NotEnoughMemory")
                            // Returning here skips the checkin enable and the reboot below, so
                            // nothing is scheduled for a refused size.
                            return
                        } else {
                            AiFeatureChecker.scheduleState(!checked, dialog.selectedId)
                        }
                    } else {
                        AiFeatureChecker.setAiFeatureEnabled(!checked)
                    }
                    // checked is the state before the change, so this runs only when the feature
                    // is being switched off.
                    if (checked && !CheckinPrefs.isEnabled()) {
                        CheckinPrefs.enable()
                    }
                    // Monkey runs never trigger the reboot, so automated input can continue.
                    if (ActivityManager.isUserAMonkey()) {
                        AppLogger.logDebug(TAG, "showEnoughMemoryDialogFragment", "not reboot for monkey test")
                    } else {
                        AppSettings.rebootForZram()
                    }
                }

                override fun onDismiss() {
                    AppLogger.logDebug(TAG, "showEnoughMemoryDialogFragment", "onDismiss")
                    // Cancelling refreshes the status so the observer can set the switch back to
                    // the stored state.
                    onDialogDismissed()
                }
            }
        )
        dialog.X1(supportFragmentManager, "EnoughMemory")
    }

    private fun showNotEnoughMemoryDialog() {
        val dialogPrompt = PromptDialog()
        dialogPrompt.setCallback(
            object : DialogCallback {
                override fun onPositive() {
                    AppLogger.logDebug(TAG, "showNotEnoughMemoryDialogFragment", "onPositive")
                    onDialogDismissed()
                }

                override fun onDismiss() {
                    AppLogger.logDebug(TAG, "showNotEnoughMemoryDialogFragment", "onDismiss")
                    onDialogDismissed()
                }
            }
        )
        dialogPrompt.X1(supportFragmentManager, "NotEnoughMemory")
    }

    private fun onDialogDismissed() {
        memoryViewModel.refreshStatus()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        AppLogger.logDebug(TAG, "onSwitchChanged", isChecked.toString())
        // setChecked from the observer always matches the status, so it returns here without
        // opening a dialog. Only a user toggle differs. A null status also counts as different.
        if (isChecked != memoryViewModel.status.value) {
            changeMemoryExtensionState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.logTrace(TAG, "onCreate")
        setUpView()

        memoryViewModel.status.observe(this) {
            AppLogger.logDebug(TAG, "mZRamSettingsViewModel", "${mSwitchBar.c()} : $it")
            if (mSwitchBar.c() != it) {
                // Throws if the status ever emits null.
                mSwitchBar.setChecked(it!!)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.logTrace(TAG, "onResume")
        // Re-reads the state on each resume to pick up changes made outside this screen. The
        // pending notification is cleared once the screen is shown.
        memoryViewModel.refreshStatus()
        ZRamNotifier.cancelNotification()
    }
}
