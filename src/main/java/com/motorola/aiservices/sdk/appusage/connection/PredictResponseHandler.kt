/*
 * Turns ModelHandler replies to a prediction request into Kotlin callbacks, passing errors to
 * onError and unpacking a successful Bundle into an AppUsageStatus plus a list of PredictedApp for
 * onResult.
 */
package com.motorola.aiservices.sdk.appusage.connection

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.motorola.aiservices.controller.appusage.model.PredictedApp
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class PredictResponseHandler(
    private val onResult: (AppUsageStatus, ArrayList<PredictedApp>) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    companion object {
        const val KEY_STATUS = "status"
        const val KEY_STATUS_CODE = "statusCode"
        const val KEY_PREDICTED_APPS = "predictedApps"
    }

    override fun onErrorReceived(info: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "Error in receiving predict data - ${info?.message}")
        onError.invoke(info)

    }

    override fun onMessageSuccess(data: Bundle) {
        // The class loader is set before the list is read so the Bundle can find the PredictedApp
        // class when it unparcels the entries.
        data.classLoader = PredictedApp::class.java.classLoader

        // Missing status fields read as -1, a value none of the AppUsageStatus constants use.
        val status = data.getInt(KEY_STATUS, -1)
        val statusCode = data.getInt(KEY_STATUS_CODE, -1)

        // A missing list becomes empty, so onResult always gets a non-null list.
        val predictedApps = data.getParcelableArrayList<PredictedApp>(KEY_PREDICTED_APPS) ?: arrayListOf()
        if (Logger.DEBUG) Log.d(Logger.tag, "Predict response. status:$status statusCode:$statusCode")
        var msg = "predictedApps:"
        predictedApps.forEach { app -> msg += "\n" + app.packageName + ":" + app.score }
        if (Logger.DEBUG) Log.d(Logger.tag, msg)

        onResult.invoke(
            AppUsageStatus(status, statusCode),
            predictedApps
        )
    }
}
