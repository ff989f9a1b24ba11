/*
 * Builds the request Message for a blur effect. The bitmap and blur level go into its data bundle
 * under the keys the service reads, and replyTo carries a Messenger around a BlurResponseHandler
 * so that the service's reply reaches the given callbacks.
 */
package com.motorola.aiservices.sdk.blur.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.blur.connection.BlurResponseHandler
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

internal class BlurMessagePreparing {

    fun prepareBlurEffectMessage(
        image: Bitmap?,
        blurLevel: Float,
        onResult: (Bitmap?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context,
    ): Message {
        return Message.obtain(null, MSG_BLUR_EFFECT).apply {
            data = bundleOf(IMAGE_KEY to image, BLUR_LEVEL_KEY to blurLevel)
            // A new handler and Messenger are made on each call, so each request's reply goes to
            // its own callbacks.
            replyTo = Messenger(BlurResponseHandler(onResult, onError, context))
        }
    }

    private companion object {
        private const val MSG_BLUR_EFFECT = 1 // Correspond to the Service
        private const val IMAGE_KEY = "image" // Correspond to the Service
        private const val BLUR_LEVEL_KEY = "blur_level" // Correspond to the Service
    }
}
