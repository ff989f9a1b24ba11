/*
 * Builds the request Message for wrinkle removal. The image travels in the message's data bundle,
 * and replyTo is a Messenger around a new WrinkleRemovalResponseHandler, so the service's reply
 * reaches the given callbacks.
 */
package com.motorola.aiservices.sdk.wrinkleremoval.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.wrinkleremoval.connection.WrinkleRemovalResponseHandler

class WrinkleRemovalMessagePreparing {
    fun prepareWrinkleRemovalMessage(bitmap: Bitmap?, onResult: (Bitmap?) -> Unit, onError: (ErrorInfo?) -> Unit, context: Context): Message {
        val msg = Message.obtain(null, MSG_WRINKLE_REMOVAL)
        msg.data = bundleOf(CONTENT_IMAGE_KEY to bitmap)
        // Each call builds its own handler, which keeps each request's callbacks tied to its own
        // reply.
        val handler = WrinkleRemovalResponseHandler(onResult, onError, context)
        msg.replyTo = Messenger(handler)
        return msg
    }

    private companion object {
        const val MSG_WRINKLE_REMOVAL = 1
        const val CONTENT_IMAGE_KEY = "image"
    }
}
