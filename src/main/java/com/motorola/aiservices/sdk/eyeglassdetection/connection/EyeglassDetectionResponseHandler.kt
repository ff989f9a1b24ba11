/*
 * Unpacks eyeglass detection replies: a success bundle yields the float stored under "result" for
 * onResult, and an error is passed to onError.
 */
package com.motorola.aiservices.sdk.eyeglassdetection.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class EyeglassDetectionResponseHandler(
        private val onResult: (Float) -> Unit,
        private val onError: (ErrorInfo?) -> Unit,
        context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // A missing key reads as 0.0f, which looks the same as a real zero score.
        val payload = data.getFloat(RESULT_KEY)
        onResult.invoke(payload)
    }

    override fun onErrorReceived(info: ErrorInfo) = onError.invoke(info)

    companion object {
        private const val RESULT_KEY = "result"
    }
}
