/*
 * Builds the request Message for the cartoon use case: the bitmap goes into its Bundle, and
 * replyTo carries a Messenger wrapping a new response handler that turns the service's reply into
 * onResult or onError calls.
 */
package com.motorola.aiservices.sdk.cartoongan.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.cartoongan.connection.CartoonGanResponseHandler
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Prepares messages for the CartoonGan UseCase */
class CartoonGanMessagePreparing() {
    fun prepareCartoonGanMessage(
        input: Bitmap?,
        onResult: (Bitmap?) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context,
    ): Message {

        val msg = Message.obtain(null, CARTOON_GAN_MSG)
        msg.data = bundleOf(INPUT_IMAGE_KEY to input)
        val handler = CartoonGanResponseHandler(onResult, onError, context)
        // Each message gets its own handler, so every request's callbacks stay tied to that
        // request.
        msg.replyTo = Messenger(handler)
        return msg
    }

    private companion object {
        private const val CARTOON_GAN_MSG = 1

        private const val INPUT_IMAGE_KEY = "input_image"
    }
}
