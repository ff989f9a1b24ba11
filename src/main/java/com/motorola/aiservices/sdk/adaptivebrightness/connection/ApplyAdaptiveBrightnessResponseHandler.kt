package com.motorola.aiservices.sdk.adaptivebrightness.connection

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

/**
 * Service Handler for Get New Brightness
 *
 * @param onResult callback to receive new brightness result from service
 * @param onError callback to receive any error from service
 */
class ApplyAdaptiveBrightnessResponseHandler(
    private val onResult: (Float) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onErrorReceived(info: ErrorInfo) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "onErrorReceived")
        }
        onError(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "onMessageSuccess")
        }
        // Bundle.getFloat returns 0f when "nits" is absent or holds a non-float value, so a reply
        // without a result reaches onResult as 0 nits rather than as an error.
        onResult(data.getFloat(KEY_NITS))
    }

    companion object {
        /**
         * Bundle key for brightness nits
         */
        const val KEY_NITS = "nits"
    }
}
