/*
 * Turns ModelHandler replies to a permissions query into Kotlin callbacks: errors pass straight to
 * onError, and a successful Bundle is unpacked into a map of strings to ints for onResult.
 */
package com.motorola.aiservices.sdk.appusage.connection

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class PermissionsResultHandler(
    private val onResult: (HashMap<String, Int>) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {
    companion object {
        const val KEY_PERMISSIONS_RESULT = "permissionsResult"
    }
    override fun onErrorReceived(info: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onErrorReceived")
        onError.invoke(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onMessageSuccess")
        (data.getSerializable(KEY_PERMISSIONS_RESULT) as? HashMap<String, Int>)?.let { permissionsResult ->
            onResult.invoke(permissionsResult)
        }
    }
}
