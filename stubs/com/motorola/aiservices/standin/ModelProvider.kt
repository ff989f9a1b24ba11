// Stand-in for the AI service app's content provider (authority com.motorola.aiservices.provider):
// the model_status and model_version rows of the models the stand-in serves, queried with SQL as
// the service's database is.
package com.motorola.aiservices.standin

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.CursorWrapper
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.core.content.contentValuesOf
import com.motorola.aiservices.sdk.model.UseCase

/**
 * Lists every model of [PROTOCOLS] as installed, at the installed service's version, but those whose
 * data the device lacks ([notInstalled], set by the host).
 */
class ModelProvider : ContentProvider() {
    override fun onCreate() = true

    /** The rows, put in an in-memory table, that the selection picks. */
    override fun query(
        uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val column = when (uri.lastPathSegment) {
            "model_status" -> "status"
            "model_version" -> "version"
            else -> return null
        }
        val version = context!!.packageManager.getPackageInfo("com.motorola.aiservices", 0).versionName
        val table = SQLiteDatabase.create(null)
        table.execSQL("CREATE TABLE models (model TEXT, $column)")
        for (model in PROTOCOLS.flatMap { it().useCases }.distinct() - notInstalled) {
            table.insert("models", null, contentValuesOf("model" to model.modelName, column to if (column == "status") INSTALLED else version))
        }
        // Closing the cursor closes its table too.
        return object : CursorWrapper(table.query("models", projection, selection, selectionArgs, null, null, sortOrder)) {
            override fun close() = super.close().also { table.close() }
        }
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    companion object {
        private const val INSTALLED = 1

        /** Models the service serves whose data this device does not have. */
        val notInstalled = mutableSetOf<UseCase>()
    }
}
