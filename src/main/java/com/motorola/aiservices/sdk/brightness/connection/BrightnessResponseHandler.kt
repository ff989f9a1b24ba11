/*
 * Turns the service's reply into callback calls: a success bundle yields the bitmap stored under
 * the result key, and an error is passed on unchanged.
 */
package com.motorola.aiservices.sdk.brightness.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class BrightnessResponseHandler(
    private val onResult: (Bitmap?) -> Unit,
    private val onError: (ErrorInfo) -> Unit,
    context: Context
) : ModelHandler(context) {
    override fun onMessageSuccess(data: Bundle) {
        // A bundle without that key gives null, which reaches onResult as is.
        val bitmap = data.getParcelable<Bitmap>(RESULT_KEY)
        onResult.invoke(bitmap)
    }

    override fun onErrorReceived(error: ErrorInfo) {
        onError.invoke(error)
    }

    companion object {
        private const val RESULT_KEY = "result" // Correspond to the Service
    }
}
