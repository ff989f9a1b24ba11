/*
 * Shows a bottom-anchored privacy notice whose message is a description, a tappable privacy-policy
 * link and a closing line, each text chosen by whether the AI service is enabled. onCreateDialog
 * builds the alert with a link in the accent colour. onResume then restyles the window and
 * rebuilds the message so the link takes the positive button's text colour. A positive click and
 * any dismissal are passed to the optional callback, so a confirm is reported first and the
 * dismissal after it.
 */
package app.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.app.DialogCompat
import androidx.fragment.app.DialogFragment
import app.callbacks.DialogCallback
import app.feature.AiFeatureChecker
import app.logging.AppLogger
import app.resources.ColorIds
import app.resources.StringIds
import app.zram.AppSettings

class PrivacyDialog : DialogFragment() {
    // Not kept when the system recreates the dialog, e.g. after a configuration change.
    var callback : DialogCallback? = null


    /**
     * The class is nested rather than inner, so it holds no fragment reference and logs through
     * the companion's getTag(). It paints the link in the given colour without an underline and
     * opens the privacy policy when tapped.
     */
    private class PrivacyLinkSpan(private val color: Int) : ClickableSpan() {
        override fun onClick(view: View) {
            AppLogger.info(getTag(), "getAppOpenMessage", "privacy policy clicked")
            AppSettings.openPrivacyPolicy()
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = color
            ds.isUnderlineText = false
        }
    }


    private fun buildPrivacyText(color: Int): SpannableStringBuilder {
        val linkText = SpannableString(resources.getString(StringIds.privacyPolicyLink))
        linkText.setSpan(PrivacyLinkSpan(color), 0, linkText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val builder = SpannableStringBuilder()
        // The text is laid out as description, newline, link, blank line, closing text, and the AI
        // check runs again for the closing line.
        val description = if (AiFeatureChecker.isAiServiceEnabled()) resources.getString(StringIds.privacyDescriptionAiService) else resources.getString(StringIds.privacyDescriptionEngine)
        builder.append(description)
        builder.append("\n")
        builder.append(linkText)
        builder.append("\n\n")
        builder.append(if (AiFeatureChecker.isAiServiceEnabled()) resources.getString(StringIds.privacyClosingAiService) else resources.getString(StringIds.privacyClosingEngine))
        return builder
    }

    private fun onPositiveClick(di: DialogInterface, i: Int) {
        callback?.onConfirm()
    }


    override fun onResume() {
        super.onResume()

        dialog?.let { currentDialog ->
            currentDialog.window?.apply {
                setGravity(Gravity.BOTTOM)
                decorView.setPadding(0,0,0,0)
                decorView.setBackgroundColor(resources.getColor(ColorIds.secondaryGrey, null))
                // The window becomes full width and content height, and the changed attributes are
                // written back through the attributes setter below so the window applies them.
                val lp = attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.WRAP_CONTENT
                }

                attributes = lp

                val messageView = DialogCompat.requireViewById(currentDialog, android.R.id.message) as TextView
                val button = DialogCompat.requireViewById(currentDialog, android.R.id.button1) as Button
                // This replaces the message set in onCreateDialog so the link matches the button's
                // actual colour. LinkMovementMethod is required for the ClickableSpan to receive
                // taps.
                messageView.setText(buildPrivacyText(button.currentTextColor))
                messageView.movementMethod = LinkMovementMethod.getInstance()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(resources.getString(StringIds.privacyTitle))
            .setCancelable(true)
            .setMessage(buildPrivacyText(AppSettings.getAttrColor(android.R.attr.colorAccent)))
            .setPositiveButton(resources.getString(StringIds.allowUsageAccess), ::onPositiveClick)
            .create()

        return dialog
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        AppLogger.debug(TAG, "onDismiss")
        callback?.onDismiss()
    }


    companion object {
        private val TAG = PrivacyDialog::class.java.simpleName


        fun getTag(): String {
            return TAG
        }
    }
}
