/*
 * Shows a cancelable not-enough-storage alert whose message embeds the required storage in GB and
 * whose single neutral button reports a confirm to the callback. setCallback must be called before
 * the dialog is clicked or dismissed, because both paths read the lateinit callback without a
 * check.
 */
package app.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import app.callbacks.DialogCallback
import app.logging.AppLogger
import app.resources.StringIds
import app.zram.AppSettings

class PromptDialog : DialogFragment() {
    private lateinit var callback: DialogCallback

    fun setCallback(callback: DialogCallback) {
        this.callback = callback
    }


    private fun onNeutralClick(di: DialogInterface, i: Int) {
        // AlertDialog dismisses itself after the button click, so onDismiss follows this confirm.
        callback.onConfirm()
    }


    override fun onStart() {
        super.onStart()

        try {
            (dialog as AlertDialog?)!!.apply {
                // This clears the neutral button's background. Any failure here, including a
                // missing dialog, is only logged, so the dialog still shows.
                getButton(AlertDialog.BUTTON_NEUTRAL).background = null
            }
        } catch (e: Exception) {
            AppLogger.error(TAG, "Error happened in onStart", e)
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(resources.getString(StringIds.notEnoughStorageTitle))
            .setMessage(String.format(resources.getString(StringIds.notEnoughStorageMessage), AppSettings.getRequiredStorageGb()))
            .setCancelable(true)
            .setNeutralButton(resources.getString(StringIds.notEnoughStorageButton), ::onNeutralClick)
            .create()

        return dialog
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        AppLogger.debug(TAG, "onDismiss")
        callback.onDismiss()
    }


    companion object {
        private val TAG = PromptDialog::class.java.simpleName
    }
}
