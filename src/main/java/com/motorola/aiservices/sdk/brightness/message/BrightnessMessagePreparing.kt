/*
 * Builds the request Message for a brightness effect. It packs the bitmap, contrast level and
 * brightness level into the data bundle and points replyTo at a Messenger around a fresh
 * BrightnessResponseHandler that calls the given callbacks.
 */
package com.motorola.aiservices.sdk.brightness.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.brightness.connection.BrightnessResponseHandler
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

internal class BrightnessMessagePreparing {

    fun prepareBrightnessEffectMessage(
        image: Bitmap?,
        contrastLevel: Float,
        brightnessLevel: Float,
        onResult: (Bitmap?) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context,
    ): Message {
        return Message.obtain(null, MSG_BRIGHTNESS_EFFECT).apply {
            data = bundleOf(IMAGE_KEY to image, CONTRAST_LEVEL_KEY to contrastLevel, BRIGHTNESS_LEVEL_KEY to brightnessLevel)
            // The service answers through this replyTo Messenger, so each request gets its own
            // handler tied to the callbacks passed in here.
            replyTo = Messenger(BrightnessResponseHandler(onResult, onError, context))
        }
    }

    private companion object {
        private const val MSG_BRIGHTNESS_EFFECT = 1 // Correspond to the Service
        private const val IMAGE_KEY = "image" // Correspond to the Service
        private const val CONTRAST_LEVEL_KEY = "contrast_level" // Correspond to the Service
        private const val BRIGHTNESS_LEVEL_KEY = "brightness_level" // Correspond to the Service
    }
}
