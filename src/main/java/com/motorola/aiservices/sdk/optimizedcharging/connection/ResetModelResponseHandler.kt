/*
 * Handles the reply to a reset-model request by logging it only. Success and error each write one
 * debug line when Logger.DEBUG is set, and nothing reaches any caller.
 */
package com.motorola.aiservices.sdk.optimizedcharging.connection

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class ResetModelResponseHandler(context: Context) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        if (Logger.DEBUG) Log.d(Logger.tag, "Reset model response received!")
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "Error on Reset model - ${errorInfo?.message}")
    }
}
