/*
 * Builds the android.os.Message that asks the AI service for a style transfer. The use case's what
 * code picks the operation, and the bundle carries the content bitmap and the definition type.
 * replyTo wraps a StyleTransferResponseHandler built from the given callbacks, so the service's
 * answer comes back to them. Sending the message is left to the caller.
 */
package com.motorola.aiservices.sdk.styletransferalt.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.styletransferalt.model.StyleTransferAltUseCase
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.styletransfer.connection.StyleTransferResponseHandler

class StyleTransferAltMessagePreparing {

    private companion object {
        /**
         * The key for definition type in the bundle.
         */
        private const val DEFINITION_TYPE_KEY = "definition_type"

        /**
         * The key for content image in the bundle.
         */
        private const val CONTENT_IMAGE_KEY = "content_image"
    }

    fun prepareStyleTransferMessage(
        useCase: StyleTransferAltUseCase,
        contentBitmap: Bitmap?,
        definitionType: Int,
        onResult: (Bitmap?) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context,
    ): Message {
        // Message.obtain reuses a pooled Message, and no target Handler is given because the
        // message travels through a Messenger.
        val message = Message.obtain(null, useCase.what)
        // A null contentBitmap is still stored under its key, so the service receives an explicit
        // null.
        message.data = bundleOf(
            CONTENT_IMAGE_KEY to contentBitmap,
            DEFINITION_TYPE_KEY to definitionType,
        )
        message.replyTo = Messenger(
            StyleTransferResponseHandler(
                onResult, onError, context,
            ),
        )
        return message
    }
}
