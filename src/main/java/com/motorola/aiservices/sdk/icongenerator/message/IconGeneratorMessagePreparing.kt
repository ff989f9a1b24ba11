/*
 * Builds the request for the icon generator service: the text goes in the data bundle, and replyTo
 * holds a Messenger around a new IconGeneratorResponseHandler, so each request's replies reach the
 * callbacks passed with it.
 */
package com.motorola.aiservices.sdk.icongenerator.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger

import androidx.core.os.bundleOf

import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.icongenerator.connection.IconGeneratorResponseHandler

class IconGeneratorMessagePreparing {
    fun prepareIconGeneratorMessage(
        content: String?,
        onResult: (Bitmap?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        val message: Message = Message.obtain(null, MSG_ICON_GENERATOR)
        // A null content is still stored under the key as a null entry.
        message.data = bundleOf(CONTENT_KEY to content)
        // The service answers through replyTo, so without it no result or error could come back.
        message.replyTo = Messenger(
            IconGeneratorResponseHandler(
                onResult,
                onError,
                context
            )
        )
        return message
    }

    private companion object {

        private const val MSG_ICON_GENERATOR = 1

        private const val CONTENT_KEY = "bitmap"
    }
}
