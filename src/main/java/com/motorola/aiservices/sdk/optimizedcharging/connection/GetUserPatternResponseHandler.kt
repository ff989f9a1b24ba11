/*
 * Turns a successful reply bundle into a PEStatus and a list of BatteryChargeUserPattern entries,
 * then hands both to onResult. An error is logged and forwarded to onError unchanged. The
 * companion keys name the bundle entries that the reply is read from.
 */
package com.motorola.aiservices.sdk.optimizedcharging.connection

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.motorola.aiservices.controller.optimizedcharging.model.BatteryChargeUserPattern
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler
import com.motorola.aiservices.sdk.optimizedcharging.data.PEStatus

@Suppress("DEPRECATION")
internal class GetUserPatternResponseHandler(
    private val onResult: (PEStatus, List<BatteryChargeUserPattern?>) -> Unit,
    private val onError: (ErrorInfo) -> Unit,
    context: Context,
) : ModelHandler(context) {
    companion object {
        internal const val KEY_USER_PATTERNS = "userPatterns"
        internal const val KEY_STATUS = "status"
        internal const val KEY_STATUS_CODE = "statusCode"
    }

    override fun onMessageSuccess(data: Bundle) {
        // Set before any parcelable is read, so the bundle can rebuild BatteryChargeUserPattern
        // objects with a loader that knows that class.
        data.classLoader = BatteryChargeUserPattern::class.java.classLoader
        // A missing list becomes an empty one, so onResult always receives a list; null entries
        // inside a list are kept and only skipped when logging.
        val list = data.getParcelableArrayList<BatteryChargeUserPattern>(KEY_USER_PATTERNS) ?: arrayListOf<BatteryChargeUserPattern?>()
        // A missing status or status code reads as -1, a value that matches none of the PEStatus
        // constants.
        val status = data.getInt(KEY_STATUS, -1)
        val statusCode = data.getInt(KEY_STATUS_CODE, -1)
        if (Logger.DEBUG) Log.d(Logger.tag, "User Pattern data received! status:$status statusCode:$statusCode")
        list.forEach { pattern ->
            if (pattern != null) {
                if (Logger.DEBUG) Log.d(Logger.tag, "pattern:$pattern")
            }
        }
        onResult(PEStatus(status, statusCode), list)
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "Error on retrieving User pattern data - ${errorInfo?.message}")
        onError(errorInfo)
    }
}
