/*
 * Reads the status, status code and predicted plug-out timestamp from a successful reply and
 * passes them to onResult as a PEStatus and a Long. An error is logged and forwarded to onError.
 */
package com.motorola.aiservices.sdk.optimizedcharging.connection

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler
import com.motorola.aiservices.sdk.optimizedcharging.data.PEStatus

@Suppress("DEPRECATION")
internal class PredictResponseHandler(
    private val onResult: (PEStatus, Long) -> Unit,
    private val onError: (ErrorInfo) -> Unit,
    context: Context,
) : ModelHandler(context) {
    companion object {
        internal const val KEY_PREDICTED_PLUG_OUT_TS = "predictedPlugOutTs"
        internal const val KEY_STATUS = "status"
        internal const val KEY_STATUS_CODE = "statusCode"
    }

    override fun onMessageSuccess(data: Bundle) {
        val status = data.getInt(KEY_STATUS, -1)
        val statusCode = data.getInt(KEY_STATUS_CODE, -1)
        // Each of the three reads defaults to -1, so a reply with none of the keys yields
        // PEStatus(-1, -1) and a timestamp of -1.
        val predictedTime = data.getLong(KEY_PREDICTED_PLUG_OUT_TS, -1)
        if (Logger.DEBUG) Log.d(Logger.tag, "Predict response. status:$status statusCode:$statusCode predictedTs:$predictedTime")
        onResult(PEStatus(status, statusCode), predictedTime)
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "Error in receiving predict data - ${errorInfo?.message}")
        onError(errorInfo)
    }
}
