package com.motorola.aiservices.sdk.mediapipesegmenter.message

import android.content.Context
import android.graphics.Rect
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.mediapipesegmenter.model.MediaPipeSegmenterParams
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.mediapipesegmenter.connection.MediaPipeSegmenterResponseHandler

/**
 * An object responsible for preparing media pipe segmentation action messages
 */
class MediaPipeSegmenterMessagePreparing {
    private companion object {
        /**
         * The service uses this value as the message 'what' to route the request.
         */
        private const val MSG_MEDIA_PIPE_SEGMENTER = 1
        /**
         * The service reads the params under this key, even though they are not a bitmap.
         */
        private const val CONTENT_KEY = "bitmap"
    }

    /**
     * Prepares a [Message] for applying media pipe segmentation to the given [MediaPipeSegmenterParams].
     *
     * @param params The [MediaPipeSegmenterParams] containing the data for the target segmentation process.
     * @param onResult The callback function to be invoked when the result of the segmentation process is ready.
     * @param onError The callback function to be invoked when an error occurs during the segmentation process.
     * @param context The application context used to create the media pipe segmentation response handler.
     * @return A [Message] ready to be sent to configure and start media pipe segmentation.
     */
    fun prepareMediaPipeMessage(
      params: MediaPipeSegmenterParams?,
      onResult: (Rect) -> Unit,
      onError: (ErrorInfo?) -> Unit,
      context: Context
    ): Message {
        // Message.obtain reuses a pooled Message. There is no local target, because the message is
        // sent through the service's Messenger.
        return Message.obtain(null, MSG_MEDIA_PIPE_SEGMENTER).apply {
            // params may be null, and then the service gets a null entry under the key.
            data = bundleOf(CONTENT_KEY to params)
            // Each request gets its own reply handler, so replies reach the callbacks given for
            // this call.
            replyTo =
              Messenger(MediaPipeSegmenterResponseHandler(onResult, onError, context))
        }
    }
}
