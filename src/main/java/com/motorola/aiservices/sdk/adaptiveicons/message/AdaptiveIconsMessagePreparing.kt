/*
 * Builds the request for the adaptive icons service as a pooled Message whose what is
 * MSG_ADAPTIVE_ICONS, whose bundle carries the bitmap and the adaptivity value, and whose replyTo
 * wraps a new response handler, so each request gets its own handler tied to the result and error
 * callbacks passed in.
 */
package com.motorola.aiservices.sdk.adaptiveicons.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.adaptiveicons.connection.AdaptiveIconsResponseHandler
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

internal class AdaptiveIconsMessagePreparing {

    fun prepareAdaptiveIconsMessage(
        bitmap: Bitmap?,
        adaptivity: Float,
        onResult: (Bitmap?) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context
    ): Message = Message.obtain(null, MSG_ADAPTIVE_ICONS).apply {
        data = bundleOf(
            IMAGE_KEY to bitmap,
            ADAPTIVE_KEY to adaptivity
        )
        // Replies sent to this messenger go to the response handler and from there to the
        // callbacks.
        replyTo = Messenger(AdaptiveIconsResponseHandler(onResult, onError, context))
    }

    private companion object {
        private const val MSG_ADAPTIVE_ICONS = 1
        private const val IMAGE_KEY = "image"
        private const val ADAPTIVE_KEY = "adaptive_key"
    }
}
