/*
 * Reads model status and version rows from the AI services content provider and turns them into
 * UseCase-typed lists. Both reads run the same steps: query the provider URI, filter by model name
 * only if a UseCase is given, walk the cursor, map each model name back to a UseCase, and drop
 * rows whose name matches none. Status rows also have their integer code turned into an AiStatus
 * by getModelAvailability.
 */
package com.motorola.aiservices.sdk.provider

import android.content.Context
import android.net.Uri
import android.util.Log
import com.motorola.aiservices.annotation.HardCouplingLogic
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.ModelStatus
import com.motorola.aiservices.sdk.model.ModelVersion
import com.motorola.aiservices.sdk.model.UseCase

/**
 * The [AiContentProvider] can be used for getting information from the content provider.
 */
class AiContentProvider(private val context: Context) {

    /**
     * Get the list of the models statuses from the content provider.
     */
    fun readStatusList(uc: UseCase? = null): MutableList<ModelStatus> {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "readStatusList")
        }

        val modelList = mutableListOf<ModelStatus>()
        val uri = Uri.parse(MODEL_STATUS_URI)
        // With no UseCase, both selection and its arguments are null and every row is returned;
        // otherwise the single ? is bound to uc.modelName.
        val selection = uc?.let { "$MODEL_COLUMN_NAME = ?" }
        val cursor = context.contentResolver.query(uri, null, selection, uc?.let { arrayOf(it.modelName) }, null, null)

        cursor?.let { trueCursor ->
            while (trueCursor.moveToNext()) {
                // getColumnIndexOrThrow throws IllegalArgumentException if the provider leaves out
                // the model column, so this read depends on the provider's column names.
                val modelName = trueCursor.getString(trueCursor.getColumnIndexOrThrow(MODEL_COLUMN_NAME))
                val model =
                    UseCase.values().firstOrNull { useCase -> useCase.modelName == modelName }
                val status = trueCursor.getInt(trueCursor.getColumnIndexOrThrow(STATUS_COLUMN_NAME))
                model?.let {
                    modelList.add(ModelStatus(it, getModelAvailability(status)))
                }
            }
        }
        // A null cursor, for example when the provider cannot be resolved, gives an empty list and
        // is not an error.
        cursor?.close()
        return modelList
    }

    /**
     * Get the list of the models version from the content provider.
     */
    fun readVersionList(uc: UseCase?): MutableList<ModelVersion> {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "readVersionList")
        }

        val modelList = mutableListOf<ModelVersion>()
        val uri = Uri.parse(MODEL_VERSION_URI)
        val selection = uc?.let { "$MODEL_COLUMN_NAME = ?" }
        val cursor = context.contentResolver.query(uri, null, selection, uc?.let { arrayOf(it.modelName) }, null, null)

        cursor?.let { trueCursor ->
            while (trueCursor.moveToNext()) {
                val modelName = trueCursor.getString(trueCursor.getColumnIndexOrThrow(MODEL_COLUMN_NAME))
                val model =
                    UseCase.values().firstOrNull { useCase -> useCase.modelName == modelName }
                val version = trueCursor.getString(trueCursor.getColumnIndexOrThrow(VERSION_COLUMN_NAME))
                model?.let {
                    modelList.add(ModelVersion(it, version))
                }
            }
        }
        cursor?.close()
        return modelList
    }

    @HardCouplingLogic
    private fun getModelAvailability(statusCode: Int): AiStatus {
        // A row with code 3 becomes Downloading and 1 becomes Available; any code not listed, such
        // as 0, becomes Unknown rather than failing.
        return when(statusCode) {
            UNAVAILABLE_STATUS -> AiStatus.Unavailable
            UNINSTALLED_STATUS -> AiStatus.Uninstalled
            DOWNLOADING_STATUS -> AiStatus.Downloading
            INSTALLED_STATUS -> AiStatus.Available
            else -> AiStatus.Unknown
        }
    }

    companion object {
        private const val MODEL_STATUS_URI = "content://com.motorola.aiservices.provider/model_status"
        private const val MODEL_VERSION_URI = "content://com.motorola.aiservices.provider/model_version"
        private const val MODEL_COLUMN_NAME = "model"
        private const val STATUS_COLUMN_NAME = "status"
        private const val VERSION_COLUMN_NAME = "version"

        /**
         * Installed is reported to callers as AiStatus.Available, while -1 means Unavailable.
         */
        private const val UNAVAILABLE_STATUS = -1
        private const val INSTALLED_STATUS = 1
        private const val UNINSTALLED_STATUS = 2
        private const val DOWNLOADING_STATUS = 3
    }
}
