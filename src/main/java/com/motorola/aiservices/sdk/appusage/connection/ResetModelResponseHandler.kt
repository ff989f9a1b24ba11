/*
 * Receives the reply to a model reset and only logs it, errors at error level and success at info
 * level regardless of Logger.DEBUG, with no callback to the caller and the Bundle unread.
 */
package com.motorola.aiservices.sdk.appusage.connection

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class ResetModelResponseHandler(
    context: Context
) : ModelHandler(context) {

    override fun onErrorReceived(info: ErrorInfo) {
        Log.e(Logger.tag, "Error on Reset model - ${info?.message}")
    }

    override fun onMessageSuccess(data: Bundle) {
        Log.i(Logger.tag, "Reset model response received!")
    }
}
