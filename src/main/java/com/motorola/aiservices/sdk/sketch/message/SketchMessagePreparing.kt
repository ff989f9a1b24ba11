/*
 * Builds the request Message for a sketch job: what code 1, the params in its data bundle under
 * "content", and a reply Messenger wrapping a fresh SketchResponseHandler tied to the caller's
 * callbacks.
 */
package com.motorola.aiservices.sdk.sketch.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.sketch.model.SketchParams
import com.motorola.aiservices.controller.sketch.model.SketchResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.sketch.connection.SketchResponseHandler

internal class SketchMessagePreparing {
    fun prepareSketchMessage(
        params: SketchParams?,
        onResult: (SketchResult?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        val message = Message.obtain(null, MSG_SKETCH)
        message.data = bundleOf(
            CONTENT_KEY to params
        )
        val handler = SketchResponseHandler(onResult, onError, context)
        // The service answers through replyTo, so each request gets its own handler and its own
        // callbacks.
        message.replyTo = Messenger(handler)
        return message
    }

    private companion object {
        private const val MSG_SKETCH = 1
        private const val CONTENT_KEY = "content"
    }
}
