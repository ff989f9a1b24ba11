/*
 * Builds the object-detection request message. The bitmap goes into the data bundle, and replyTo
 * is set to a Messenger wrapping a new response handler. That way, whatever the service sends back
 * reaches the onResult and onError callbacks passed in here.
 */
package com.motorola.aiservices.sdk.objectdetection.message

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Message
import android.os.Messenger

import androidx.core.os.bundleOf

import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.objectdetection.connection.ObjectDetectionResponseHandler

class ObjectDetectionMessagePreparing {
    fun prepareObjectDetectionMessage(
        bitmap: Bitmap?,
        onResult: (List<Rect>?) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context,
    ): Message =
        Message.obtain(null, MSG_OBJECT_DETECTION).apply {
            // A null bitmap is still put under the key, so the bundle carries an explicit null
            // entry.
            data =
                bundleOf(CONTENT_KEY to bitmap)
            replyTo = Messenger(
                ObjectDetectionResponseHandler(
                    onResult = onResult,
                    onError = onError,
                    context = context,
                ),
            )
        }

    private companion object {
        private const val CONTENT_KEY = "content"
        private const val MSG_OBJECT_DETECTION: Int = 1
    }
}
