/*
 * Builds the request message for eyeglass detection: the bitmap goes into the data bundle under
 * "image", and replyTo carries a Messenger over a new response handler tied to the given
 * callbacks.
 */
package com.motorola.aiservices.sdk.eyeglassdetection.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.eyeglassdetection.connection.EyeglassDetectionResponseHandler

internal class EyeglassDetectionMessagePreparing {

    fun prepareEyeglassDetectionMessage(
            bitmap: Bitmap?,
            onResult: (Float) -> Unit,
            onError: (ErrorInfo?) -> Unit,
            context: Context
    ): Message {

        return Message.obtain(null, MSG_EYEGLASS_DETECTION).apply {
            data = bundleOf(IMAGE_KEY to bitmap)
            // Each call creates its own handler, so replies to this message reach only the
            // callbacks passed here.
            replyTo = Messenger(EyeglassDetectionResponseHandler(onResult, onError, context))
        }
    }

    private companion object {
        private const val MSG_EYEGLASS_DETECTION: Int = 1
        private const val IMAGE_KEY = "image"
    }
}
