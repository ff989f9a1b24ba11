/*
 * Handles the service's reply to a config request. A success reply is unpacked into an
 * AdaptiveBrightnessConfigResult and passed to onResult. Errors are only logged, and only when
 * Logger.DEBUG is set, because there is no error callback.
 */
package com.motorola.aiservices.sdk.adaptivebrightness.connection

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessConfigResult
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

/**
 * Service Handler for Set Adaptive Brightness Config
 */
internal class SetAdaptiveBrightnessConfigResponseHandler(
    private val onResult: (AdaptiveBrightnessConfigResult) -> Unit,
    context: Context
) : ModelHandler(context) {
    /**
     * The caller never hears of a failure here, since onResult is not called on error.
     */
    override fun onErrorReceived(info: ErrorInfo) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "Fail to send config data - ${info?.message}")
        }
    }

    override fun onMessageSuccess(data: Bundle) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "Config data sent!")
        }
        // Same class loader step as for training results, needed before reading the parcelled
        // config result.
        data.classLoader = this::class.java.classLoader
        // A missing or null result is dropped without any callback.
        data.getParcelable<AdaptiveBrightnessConfigResult>(KEY_RESULT)
            ?.let { onResult(it) }
    }

    companion object {
        /**
         * Key to Get Set Config Result
         */
        const val KEY_RESULT = "config_result"
    }

}
