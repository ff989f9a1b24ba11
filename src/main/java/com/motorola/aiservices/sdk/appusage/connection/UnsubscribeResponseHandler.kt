/*
 * Turns ModelHandler replies to an unsubscribe request into Kotlin callbacks: errors go to
 * onError, and a successful Bundle is reduced to an AppUsageStatus for onResult, with any other
 * entries ignored.
 */
package com.motorola.aiservices.sdk.appusage.connection

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class UnsubscribeResponseHandler(
    private val onResult: (AppUsageStatus) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {
    companion object {
        const val KEY_STATUS = "status"
        const val KEY_STATUS_CODE = "statusCode"
    }

    override fun onErrorReceived(info: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onErrorReceived")
        onError.invoke(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onMessageSuccess")
        // As in the subscribe handler, missing keys read as 0, so an empty reply reports the same
        // values as PE_SUCCESS and PE_STATUS_NONE.
        val status = data.getInt(KEY_STATUS)
        val statusCode = data.getInt(KEY_STATUS_CODE)
        onResult.invoke(
            AppUsageStatus(status, statusCode)
        )
    }
}
