// Stand-in for the AI service app's content provider (authority com.motorola.aiservices.provider):
// the model_status and model_version rows of the models the stand-in serves.
package com.motorola.aiservices.standin

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri

/** Lists every model of [PROTOCOLS] as installed, at the installed service's version. */
class ModelProvider : ContentProvider() {
    override fun onCreate() = true

    /** Every row, whatever the selection: the SDK picks its model's row itself. */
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
        return MatrixCursor(arrayOf("model", column)).apply {
            for (model in PROTOCOLS.flatMap { it().useCases }.distinct()) {
                addRow(arrayOf(model.modelName, if (column == "status") INSTALLED else version))
            }
        }
    }

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?) = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?) = 0

    private companion object {
        const val INSTALLED = 1
    }
}
