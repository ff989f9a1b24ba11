package com.motorola.aiservices.sdk.imagequality.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.imagequality.connection.ImageQualityResponseHandler

class ImageQualityMessagePreparing {

    /**
     * Prepares a message for the image quality process.
     * And creates a handler for replying to messages.
     *
     * @param bitmap The bitmap image to be processed.
     * @param onResult The result callback for the image quality process.
     * @param onError The error callback for the image quality process.
     * @param context The context in which the image quality process is performed.
     * @return The prepared message.
     */
    fun prepareImageQualityMessage(
        bitmap: Bitmap?,
        onResult: (Float?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // Message.obtain takes a recycled instance when one is free. The null target is fine
        // because the message is delivered through the service's Messenger, not posted locally.
        val message = Message.obtain(null, MSG_IMAGE_QUALITY)
        message.data = bundleOf(CONTENT_KEY to bitmap)
        val handler = ImageQualityResponseHandler(onResult, onError, context)
        // A new handler per request binds this call's onResult/onError to its reply. Without
        // replyTo the service could not answer and neither callback would run.
        message.replyTo = Messenger(handler)
        return message
    }

    private companion object {
        private const val MSG_IMAGE_QUALITY = 1
        /**
         * The bitmap may be null, and bundleOf still stores the key with a null value.
         */
        private const val CONTENT_KEY = "bitmap"
    }
}
