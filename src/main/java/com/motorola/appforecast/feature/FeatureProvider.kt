package com.motorola.appforecast.feature

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import app.logging.AppLogger
import app.quicklaunch.AppSelectionViewModel
import app.quicklaunch.UsageStatusManager

/**
 * Serves content://com.motorola.appforecast.feature: the settings screens call it after they change
 * the adaptive-performance switch or the quick-launch selection, and the app reloads that state.
 */
class FeatureProvider : ContentProvider() {
    override fun onCreate(): Boolean = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        AppLogger.debug(TAG, "call", "$method ${extras?.getBoolean("key_ap_enable")}")
        when (method) {
            // The switch's value is already in the secure setting, which updateApStatus reads.
            "method_notify_ap_status_changed" -> UsageStatusManager.instance.updateApStatus()
            "method_notify_selected_app_changed" -> AppSelectionViewModel.instance.requestLoadSelectedApps()
        }
        return null
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?,
                       selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?,
                        selectionArgs: Array<String>?): Int = 0

    companion object {
        private val TAG = FeatureProvider::class.java.simpleName
    }
}
