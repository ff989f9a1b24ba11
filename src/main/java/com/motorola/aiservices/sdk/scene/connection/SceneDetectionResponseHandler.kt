/*
 * Turns the service's reply bundle into a scene label and confidence, or passes an error through,
 * using the lambdas given at construction.
 */
package com.motorola.aiservices.sdk.scene.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class SceneDetectionResponseHandler(private val onResult: (String?, Float?) -> Unit, private val onError: (ErrorInfo?) -> Unit, context: Context) : ModelHandler(context) {
    companion object {
        private const val CONFIDENCE_KEY = "confidence"
        private const val RESULT_KEY = "result"
    }

    override fun onMessageSuccess(data: Bundle) {
        val label = data.getString(RESULT_KEY)
        // A missing confidence key gives 0f rather than null, because Bundle.getFloat defaults to
        // zero. A missing result key gives a null label.
        val confidence = data.getFloat(CONFIDENCE_KEY)

        onResult(label, confidence)
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }
}
