/*
 * Turns image quality replies into callbacks: the float score read from the reply Bundle on
 * success, or the ErrorInfo passed straight through.
 */
package com.motorola.aiservices.sdk.imagequality.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class ImageQualityResponseHandler(
    private val onResult: (Float?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        // Bundle.getFloat returns 0.0f when the key is absent, so a missing score arrives as 0.0f
        // and never as null.
        val result: Float = data.getFloat(RESULT_KEY)
        onResult(result)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
