/*
 * Builds the request Message for an image caption. The bitmap travels in the data Bundle, and a
 * new ImageCaptionResponseHandler wrapped in a Messenger is set as replyTo, so the service's reply
 * reaches the given callbacks.
 */
package com.motorola.aiservices.sdk.imagecaption.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.imagecaption.connection.ImageCaptionResponseHandler

class ImageCaptionMessagePreparing {

    fun prepareImageCaptionMessage(
        content: Bitmap?,
        onResult: (String?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        val msg: Message = Message.obtain(null, MSG_IMAGE_CAPTION)
        msg.data = bundleOf(CONTENT_KEY to content)
        // Each call makes its own handler, so each request's callbacks stay tied to that one
        // request.
        val handler = ImageCaptionResponseHandler(onResult, onError, context)
        msg.replyTo = Messenger(handler)

        return msg
    }

    private companion object {
        private const val MSG_IMAGE_CAPTION = 1
        private const val CONTENT_KEY = "bitmap"
    }
}
