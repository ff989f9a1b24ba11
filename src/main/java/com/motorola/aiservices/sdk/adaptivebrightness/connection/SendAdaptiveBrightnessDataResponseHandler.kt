/*
 * Relays the service's reply to a training-data save or reset request back to the caller. Errors
 * are passed to onError, and a success reply is unpacked into an AdaptiveBrightnessTrainingResult
 * and passed to onResult.
 */
package com.motorola.aiservices.sdk.adaptivebrightness.connection

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessTrainingResult
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

/**
 * Service Handler for After Apply New Brightness
 */
class SendAdaptiveBrightnessDataResponseHandler(
    private val onResult: (AdaptiveBrightnessTrainingResult) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {
    override fun onErrorReceived(info: ErrorInfo) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "Fail to save training data - ${info?.message}")
        }
        onError(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "Training data saved!")
        }
        // The bundle comes from another process, so this SDK's class loader is set before
        // unparcelling to make sure the result class can be found.
        data.classLoader = this::class.java.classLoader
        // If the key is absent or holds no result, neither onResult nor onError is called, so the
        // caller gets no callback.
        data.getParcelable<AdaptiveBrightnessTrainingResult>(KEY_RESULT)
            ?.let { onResult(it) }
    }

    companion object {
        /**
         * Key to Get After Apply New Brightness Result
         */
        const val KEY_RESULT = "train_result"
    }
}
