/*
 * Offers a list of sizes as single-choice rows, or a plain message with a restart button when no
 * sizes are given. newInstance packs the message and size ids into the fragment arguments.
 * onCreateDialog unpacks them into parallel lists of ids and bold labels, optionally putting an
 * extra option first, and each tap updates selectedId. The caller reads the chosen id with
 * getSelectedId after the callback reports a confirm, and both buttons and cancellation end in the
 * callback's onDismiss.
 */
package app.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.callbacks.DialogCallback
import app.logging.AppLogger
import app.resources.LayoutIds
import app.resources.StringIds
import app.resources.ViewIds
import app.zram.AppOptManager
import app.zram.AppSettings

class SingleChoiceDialog : DialogFragment() {
    private var callback: DialogCallback? = null
    /**
     * The labels run parallel to choiceIds: row i of the list shows label i and stands for id i.
     */
    private var choiceLabels = mutableListOf<Spannable>()
    private var choiceIds = mutableListOf<Long>()
    private var message = ""
    /**
     * A value of -1 means no choice. Once the lists are filled it defaults to the first id, which
     * matches the checked index 0 passed to setSingleChoiceItems.
     */
    private var selectedId = -1L


    private fun onChoiceSelected(di: DialogInterface, i: Int) {
        selectedId = choiceIds[i]
        AppLogger.info(TAG, "onCreateDialog", "${choiceLabels[i]} clicked, $i")
    }


    private fun onPositiveClick(di: DialogInterface, i: Int) {
        callback?.onConfirm()
    }


    private fun onMessageAcknowledged(di: DialogInterface, i: Int) {
        callback?.onConfirm()
    }


    override fun onStart() {
        super.onStart()
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)

        arguments?.apply {
            // This local shadows the field, which is why the field is reached through
            // this@SingleChoiceDialog below.
            val choiceIds = (getLongArray("choices") ?: LongArray(0)).toTypedArray()

            message = getString("message") ?: ""

            if (choiceIds.isNotEmpty()) {
                // The extra option goes first with id 999 and shifts every size down one index.
                // For example, choices [2048, 4096] give ids [999, 2048, 4096], and selectedId
                // starts at 999.
                if (AppOptManager.isZramAiOptionSupported()) {
                    choiceLabels.add(SpannableStringBuilder()
                        .append(context!!.getString(StringIds.zramAiOptionTitle),
                            StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                        .append("\n")
                        .append(String.format(context!!.getString(StringIds.zramAiOptionSummary),
                            AppSettings.getOptimizedAppCount().toString())))
                    this@SingleChoiceDialog.choiceIds.add(999)
                }

                for (id in choiceIds) {
                    this@SingleChoiceDialog.choiceIds.add(id)

                    context!!.apply {
                        choiceLabels.add(SpannableStringBuilder()
                            .append("${AppSettings.formatSize(id.toInt())} ${resources.getString(StringIds.sizeUnit)}",
                                StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE))
                    }
                }

                selectedId = this@SingleChoiceDialog.choiceIds[0]
            }
        }

        // An empty choices array leaves both lists empty, so the plain-message dialog further down
        // is built instead.
        if (choiceLabels.isNotEmpty()) {
            val customTitle = layoutInflater.inflate(LayoutIds.layoutChoiceTitle, null).also {
                it.findViewById<TextView>(ViewIds.textBadge).text = resources.getString(StringIds.memoryExtensionTitle)
                val text = SpannableStringBuilder()
                    .append(message)
                    .append("\n\n")
                    .append(resources.getString(StringIds.chooseSizePrompt), StyleSpan(Typeface.BOLD), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

                it.findViewById<TextView>(ViewIds.textHeader).text = text
            }

            // The rows use the custom row layout, and the labels are copied into a new array for
            // the adapter here.
            val adapter = ArrayAdapter<Spannable>(context!!,
                LayoutIds.layoutChoiceRow, choiceLabels.toTypedArray())
            val dialog = AlertDialog.Builder(requireActivity())
                .setCustomTitle(customTitle)
                .setCancelable(true)
                .setSingleChoiceItems(adapter, 0, ::onChoiceSelected)
                .setPositiveButton(resources.getString(StringIds.restartButton), ::onPositiveClick)
                .setNegativeButton(resources.getString(android.R.string.cancel), null)
                .create()
            return dialog
        }

        val dialog = AlertDialog.Builder(requireActivity())
            .setTitle(resources.getString(StringIds.memoryExtensionTitle))
            .setMessage(message)
            .setCancelable(true)
            .setPositiveButton(resources.getString(StringIds.restartButton), ::onMessageAcknowledged)
            .setNegativeButton(resources.getString(android.R.string.cancel), null)
            .create()

        return dialog
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        AppLogger.debug(TAG, "onDismiss")
        callback?.onDismiss()
    }


    fun getSelectedId(): Long {
        // Returns -1 whenever no choices were loaded, as in the plain-message variant.
        return if (choiceIds.isNotEmpty()) selectedId else -1L
    }


    fun setCallback(callback: DialogCallback?) {
        this.callback = callback
    }

    companion object {
        private val TAG = SingleChoiceDialog::class.java.simpleName


        /**
         * The message and choices are stored in the arguments Bundle so they survive fragment
         * recreation, whereas the callback must be set again through setCallback.
         */
        fun newInstance(context: Context, message: String, choices: Array<Long>): SingleChoiceDialog {
            return SingleChoiceDialog()
                .apply {
                    val args = Bundle()
                    args.putString("message", message)
                    args.putLongArray("choices", choices.toLongArray())
                    arguments = args
                }
        }
    }
}
