package com.motorola.aiservices.sdk.shaperecognition.message

import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.shaperecognition.model.ShapeRecognitionParams
import com.motorola.aiservices.controller.shaperecognition.model.ShapeRecognitionResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.shaperecognition.connection.ShapeRecognitionHandler

/**
 * Prepares messages for Shape Recognition operations.
 */
class ShapeRecognitionMessagePreparing {

    /**
     * Creates a [Message] with a [Messenger] replyTo to receive results from the app service.
     *
     * @param params Shape recognition parameters
     * @param onResult  Called with the result.
     * @param onError   Called with the error.
     *
     * @return Message to send to the app service with its binder.
     */
    fun prepareShapeRecognitionMessage(
        params: ShapeRecognitionParams,
        onResult: (ShapeRecognitionResult) -> Unit,
        onError: (ErrorInfo) -> Unit
    ): Message {

        // Uses a pooled message with no target handler because it is delivered through the
        // service's binder.
        return Message.obtain(null, MSG_RECOGNIZE).apply {

            data = bundleOf(
                WIDTH_KEY to params.width,
                HEIGHT_KEY to params.height
            ).apply {
                // Lines are stored as a parcelable list under their own key, next to the width and
                // height.
                putParcelableArrayList(LINES_LIST_KEY, params.lines)
            }

            // Each request gets its own handler wrapping these callbacks, so every reply reaches
            // the callbacks of the request that sent it.
            replyTo = ShapeRecognitionHandler(onResult, onError).let(::Messenger)
        }
    }

    private companion object {
        private const val WIDTH_KEY = "width"
        private const val HEIGHT_KEY = "height"
        private const val LINES_LIST_KEY = "lines_list"

        private const val MSG_RECOGNIZE = 1
    }
}
