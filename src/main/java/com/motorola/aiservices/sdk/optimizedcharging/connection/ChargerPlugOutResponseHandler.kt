/*
 * Handles the reply to a charger plug-out request by logging it only. Success and error each write
 * one debug line when Logger.DEBUG is set, and no result or error is passed on to a caller.
 */
package com.motorola.aiservices.sdk.optimizedcharging.connection

import android.content.Context
import android.os.Bundle
import android.util.Log

import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class ChargerPlugOutResponseHandler(context: Context) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        if (Logger.DEBUG) Log.d(Logger.tag, "Charger plug out response received!")
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "Error on charger plug out request - ${errorInfo?.message}")
    }
}
