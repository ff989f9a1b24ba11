/*
 * Settings screen for the memory extension (zram) feature: a main switch bar above
 * MemoryPreferenceFragment, kept in step with the status LiveData of ZramStateViewModel. When the
 * user flips the switch to a value that differs from status, changeMemoryExtensionState picks a
 * dialog. Confirming a valid choice changes the feature state and reboots the device. Cancelling
 * or failing a size check refreshes status, so the observer puts the switch back. onResume
 * refreshes status and cancels the zram notification.
 */
package com.motorola.appforecast.ui.activity

import android.app.ActivityManager
import android.os.Bundle
import android.widget.CompoundButton
import androidx.activity.viewModels
import app.ui.binding.SwitchBarBinding
import app.callbacks.DialogCallback
import com.android.settingslib.widget.MainSwitchBar
import app.dialogs.MemoryPreferenceFragment
import app.dialogs.PromptDialog
import app.dialogs.SingleChoiceDialog
import app.feature.AiFeatureChecker
import app.logging.AppLogger
import app.forecast.core.ZRamNotifier
import app.prefs.CheckinPrefs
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

    private fun changeMemoryExtensionState() {
        // checked is the current state, not the switch's new one, and when status has no value yet
        // the feature flag stands in. Turning the feature on when isZramSizeAllowed(-1) is false
        // goes straight to the not-enough-memory prompt. Every other case, including turning it
        // off, shows the choice dialog. Any exception is only logged, and the switch stays as
        // flipped until the next refresh.
        try {
            val zRamStateLiveData = memoryViewModel.status
            val checked = zRamStateLiveData.value ?: AiFeatureChecker.isFeatureEnabled()
            if (!checked && !AppSettings.isZramSizeAllowed(-1)) {
                showNotEnoughMemoryDialog()
            } else {
                showEnoughMemoryDialog(checked)
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "changeMemoryExtensionState", e)
        }
    }

    private fun setUpView() {
        binding = SwitchBarBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val ui = MemoryPreferenceFragment()
        supportFragmentManager.beginTransaction()
            .replace(ViewIds.layoutContainer, ui)
            .commit()
        mSwitchBar = binding.mainSwitchBar
        mSwitchBar.show()
        // Registers onCheckedChanged, so every user toggle goes through the status comparison
        // there.
        mSwitchBar.addOnSwitchChangeListener(this)
    }

    private fun showEnoughMemoryDialog(checked: Boolean) {
        val model =
            if (AppOptManager.isZramWbEnabled()) {
                resources.getString(StringIds.zramWbDialogText)
            } else {
                resources.getString(StringIds.zramDialogText)
            }
        // With write-back enabled the dialog gets no size choices; otherwise it lists the sizes
        // from getZramAvailableSize.
        val choices: Array<Long> =
            if (AppOptManager.isZramWbEnabled()) {
                arrayOf()
            } else {
                AppOptManager.getZramAvailableSize()
            }
        val dialog = SingleChoiceDialog.newInstance(this, model, choices)
        dialog.setCallback(
            object : DialogCallback {
                override fun onConfirm() {
                    AppLogger.debug(TAG, "showEnoughMemoryDialogFragment", "checked: $checked")
                    // A positive selected id schedules the state change with that id, after a size
                    // check that id 999 skips. A selection of zero or below only sets the feature
                    // flag to the opposite of checked. If the size check fails, the
                    // not-enough-memory prompt opens and return skips the reboot below.
                    if (dialog.getSelectedId() > 0) {
                        if (dialog.getSelectedId() != 999L && !AppSettings.isZramSizeAllowed(dialog.getSelectedId())) {
                            val dialogPrompt = PromptDialog()
                            dialogPrompt.setCallback(
                                object : DialogCallback {
                                    override fun onConfirm() {
                                        AppLogger.debug(
                                            TAG,
                                            "showNotEnoughMemoryDialogFragment",
                                            "onPositive"
                                        )
                                        onDialogDismissed()
                                    }

                                    override fun onDismiss() {
                                        AppLogger.debug(
                                            TAG,
                                            "showNotEnoughMemoryDialogFragment",
                                            "onDismiss"
                                        )
                                        onDialogDismissed()
                                    }
                                }
                            )
                            dialogPrompt.show(supportFragmentManager, "NotEnoughMemory")
                            return
                        } else {
                            AiFeatureChecker.scheduleState(!checked, dialog.getSelectedId())
                        }
                    } else {
                        AiFeatureChecker.setAiFeatureEnabled(!checked)
                    }
                    // The reboot is marked as pending only when turning the feature off, and only
                    // once.
                    if (checked && !CheckinPrefs.isRebootPending()) {
                        CheckinPrefs.markRebootPending()
                    }
                    // Both branches above end here: under a monkey test the device is not
                    // rebooted, and otherwise it reboots to apply the change.
                    if (ActivityManager.isUserAMonkey()) {
                        AppLogger.debug(TAG, "showEnoughMemoryDialogFragment", "not reboot for monkey test")
                    } else {
                        AppSettings.rebootDevice()
                    }
                }

                override fun onDismiss() {
                    AppLogger.debug(TAG, "showEnoughMemoryDialogFragment", "onDismiss")
                    onDialogDismissed()
                }
            }
        )
        dialog.show(supportFragmentManager, "EnoughMemory")
    }

    private fun showNotEnoughMemoryDialog() {
        val dialogPrompt = PromptDialog()
        dialogPrompt.setCallback(
            object : DialogCallback {
                override fun onConfirm() {
                    AppLogger.debug(TAG, "showNotEnoughMemoryDialogFragment", "onPositive")
                    onDialogDismissed()
                }

                override fun onDismiss() {
                    AppLogger.debug(TAG, "showNotEnoughMemoryDialogFragment", "onDismiss")
                    onDialogDismissed()
                }
            }
        )
        dialogPrompt.show(supportFragmentManager, "NotEnoughMemory")
    }

    /**
     * Refreshing status makes the observer in onCreate reset the switch to the stored state, which
     * undoes the user's flip after a cancelled or refused change.
     */
    private fun onDialogDismissed() {
        memoryViewModel.refreshStatus()
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        AppLogger.debug(TAG, "onSwitchChanged", isChecked.toString())
        // Skips the dialog when the switch already matches status, which also covers the
        // observer's own setChecked calls if they reach this listener.
        if (isChecked != memoryViewModel.status.value) {
            changeMemoryExtensionState()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLogger.trace(TAG, "onCreate")
        setUpView()

        // Pushes each status value into the switch only when the two differ: for example, status
        // false while the switch shows true sets the switch back to false.
        memoryViewModel.status.observe(this) {
            AppLogger.debug(TAG, "mZRamSettingsViewModel", "${mSwitchBar.isChecked} : $it")
            if (mSwitchBar.isChecked != it) {
                mSwitchBar.setChecked(it!!)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        AppLogger.trace(TAG, "onResume")
        // Reads the state again on every resume, so the switch reflects changes made while the
        // screen was away.
        memoryViewModel.refreshStatus()
        ZRamNotifier.cancelNotification()
    }
}
