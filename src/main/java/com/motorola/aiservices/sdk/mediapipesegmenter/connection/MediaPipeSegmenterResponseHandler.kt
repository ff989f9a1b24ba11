package com.motorola.aiservices.sdk.mediapipesegmenter.connection

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

/**
 * A [ModelHandler] subclass responsible for handling the incoming response messages of the
 * media pipe segmentation process.
 *
 * @param onResult The callback function to be invoked when a successful result is received.
 * @param onError The callback function to be invoked when an error occurs during the media pipe segmentation process.
 * @param context The application context used to access system services and resources.
 */
class MediaPipeSegmenterResponseHandler(
    private val onResult: (Rect) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        // Sets the class loader before any value is read from the reply bundle, so that types
        // packed by the service can be unparcelled.
        data.setClassLoader(MediaPipeSegmenterResponseHandler::class.java.classLoader)

        // A missing key reads as 0, so an incomplete reply yields 0 for that edge rather than an
        // error.
        val left = data.getInt(KEY_RESULT_LEFT)
        val top = data.getInt(KEY_RESULT_TOP)
        val right = data.getInt(KEY_RESULT_RIGHT)
        val bottom = data.getInt(KEY_RESULT_BOTTOM)

        // Rect does not check its edges; if left > right or top > bottom, the result is an empty
        // rect.
        val result = Rect(left, top, right, bottom)
        onResult(result)
    }

    companion object {
        /**
         * These keys must match the ones the service writes into its reply.
         */
        const val KEY_RESULT_LEFT = "result_left"
        const val KEY_RESULT_TOP = "result_top"
        const val KEY_RESULT_RIGHT = "result_right"
        const val KEY_RESULT_BOTTOM = "result_bottom"
    }
}
