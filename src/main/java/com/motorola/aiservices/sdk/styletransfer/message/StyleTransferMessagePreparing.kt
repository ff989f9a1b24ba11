/*
 * Builds the Android Message that asks the style transfer service for a full-image transfer. The
 * two bitmaps go into the message's Bundle under fixed keys. A Messenger set as replyTo carries
 * the service's answer back to onResult or onError.
 */
package com.motorola.aiservices.sdk.styletransfer.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.styletransfer.connection.StyleTransferResponseHandler

internal class StyleTransferMessagePreparing {

    private companion object {
        private const val REF_IMAGE_KEY = "reference_image"
        private const val CONTENT_IMAGE_KEY = "content_image"
        private const val STYLE_MSG_FULL_IMAGE = 1
    }

    fun prepareStyleTransferMessage(content: Bitmap?, style: Bitmap?, onResult: (Bitmap?) -> Unit, onError: (ErrorInfo) -> Unit, context: Context): Message {
        val message = Message.obtain(null, STYLE_MSG_FULL_IMAGE).apply {
            data = bundleOf(REF_IMAGE_KEY to style,
                CONTENT_IMAGE_KEY to content)
        }
        // The service can only answer through replyTo. The handler built here holds this request's
        // two callbacks and the context.
        message.replyTo = Messenger(StyleTransferResponseHandler(onResult, onError, context))
        return message
    }
}
