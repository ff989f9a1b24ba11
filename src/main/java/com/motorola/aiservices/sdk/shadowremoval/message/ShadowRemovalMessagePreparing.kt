/*
 * Builds the request message for shadow removal, pairing the image with a fresh reply handler so
 * the service's answer reaches the callbacks given for that request.
 */
package com.motorola.aiservices.sdk.shadowremoval.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.shadowremoval.connection.ShadowRemovalHandler

class ShadowRemovalMessagePreparing {

    fun prepareShadowRemovalMessage(
        bitmap: Bitmap?,
        onResult: (Bitmap?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // Message.obtain takes a message from the pool with what set to MSG_APPLY and no target
        // handler, because the caller sends it through a Messenger.
        return Message.obtain(null, MSG_APPLY).apply {
            data = bundleOf(IMAGE_KEY to bitmap)
            // Each request gets its own Messenger and handler, so replies go to the onResult and
            // onError passed for this call.
            replyTo = Messenger(ShadowRemovalHandler(onResult, onError, context))
        }
    }

    private companion object {
        private const val IMAGE_KEY = "image"
        private const val MSG_APPLY = 1
    }
}
