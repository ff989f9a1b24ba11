/*
 * Builds the request Message for a super-resolution call. The bitmap goes into the data Bundle,
 * and the reply is routed back through a new response handler that calls the given result and
 * error callbacks.
 */
package com.motorola.aiservices.sdk.superresolution.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger

import androidx.core.os.bundleOf

import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.superresolution.connection.SuperResolutionResponseHandler

class SuperResolutionMessagePreparing {

    private companion object {
        private const val MSG_APPLY_SUPER_RESOLUTION = 1
        private const val INPUT_IMAGE_KEY = "input_image"
    }

    fun prepareSuperResolutionMessage(
        bitmap: Bitmap?,
        onResult: (Bitmap?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // The target handler is null because the message is delivered by the caller's Messenger;
        // only the what code, 1, marks it as a super-resolution request.
        val msg = Message.obtain(null, MSG_APPLY_SUPER_RESOLUTION)
        msg.data = bundleOf(
            INPUT_IMAGE_KEY to bitmap
        )
        val handler = SuperResolutionResponseHandler(onResult, onError, context)
        // The service answers through replyTo, so each request gets its own handler and callbacks.
        msg.replyTo = Messenger(handler)
        return msg
    }
}
