/*
 * Reads the status pair from a successful subscribe reply and passes it to onResult as a PEStatus.
 * An error is forwarded to onError. Both paths log only a fixed debug line.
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
internal class SubscribeResponseHandler(
    private val onResult: (PEStatus) -> Unit,
    private val onError: (ErrorInfo) -> Unit,
    context: Context,
) : ModelHandler(context) {
    companion object {
        internal const val KEY_STATUS = "status"
        internal const val KEY_STATUS_CODE = "statusCode"
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onErrorReceived")
        onError(errorInfo)
    }

    override fun onMessageSuccess(data: Bundle) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onMessageSuccess")
        // No default is given here, so Bundle.getInt returns 0 for a missing key, which equals
        // PE_SUCCESS, whereas the other handlers read -1.
        val status = data.getInt(KEY_STATUS)
        val statusCode = data.getInt(KEY_STATUS_CODE)
        onResult(PEStatus(status, statusCode))
    }
}
