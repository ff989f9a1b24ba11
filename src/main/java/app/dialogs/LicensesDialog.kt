/*
 * Shows a cancelable alert dialog whose layout holds a WebView. The dialog is built from a layout
 * id in onCreateDialog, and the bundled licenses page is loaded in onResume, once the dialog's
 * views exist.
 */
package app.dialogs

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.core.app.DialogCompat
import androidx.fragment.app.DialogFragment
import app.resources.LayoutIds
import app.resources.ViewIds

class LicensesDialog : DialogFragment() {
    private lateinit var webView: WebView


    override fun onResume() {
        super.onResume()

        dialog?.apply {
            // The view is looked up and loaded again on every resume, because it exists only after
            // the dialog has been created.
            webView = DialogCompat.requireViewById(this, ViewIds.licensesWebView) as WebView

            webView.loadUrl("file:///android_res/raw/licenses.html")
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = AlertDialog.Builder(requireActivity())
            .setCancelable(true)
            .setView(LayoutIds.layoutLicenses)
            .setPositiveButton(resources.getString(android.R.string.ok), null)
            .create()

        return dialog
    }
}
