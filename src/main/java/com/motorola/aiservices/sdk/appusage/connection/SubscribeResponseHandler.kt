/*
 * Turns ModelHandler replies to a subscribe request into Kotlin callbacks: errors go to onError,
 * and a successful Bundle yields an AppUsageStatus and an optional map of strings to ints for
 * onResult.
 */
package com.motorola.aiservices.sdk.appusage.connection

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class SubscribeResponseHandler(
    private val onResult: (AppUsageStatus, HashMap<String, Int>?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {
    companion object {
        const val KEY_STATUS = "status"
        const val KEY_STATUS_CODE = "statusCode"
        const val KEY_PERMISSIONS_RESULT = "permissionsResult"
    }
    override fun onErrorReceived(info: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onErrorReceived")
        onError.invoke(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onMessageSuccess")
        // Missing keys read as 0 here, Bundle's default, which equals PE_SUCCESS and
        // PE_STATUS_NONE.
        val status = data.getInt(KEY_STATUS)
        val statusCode = data.getInt(KEY_STATUS_CODE)
        // onResult runs even when the map is absent or not a HashMap, receiving null for it.
        onResult.invoke(
            AppUsageStatus(status, statusCode),
            data.getSerializable(KEY_PERMISSIONS_RESULT) as? HashMap<String, Int>
        )
    }
}
