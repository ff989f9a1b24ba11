/*
 * Builds the Android Message that asks the service to run face recognition on a bitmap. The
 * message carries the image in its data bundle and a reply Messenger. That Messenger wraps a new
 * response handler, which passes the service's answer to the given result or error callback.
 */
package com.motorola.aiservices.sdk.facedetection.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.facedetection.connection.FaceDetectionResponseHandler
import com.motorola.aiservices.sdk.facedetection.model.MlFaceDetectionResult

/**
 * prepares request message for the controller library
 * */
class FaceDetectionMessagePreparing {
    private companion object {
        private const val IMAGE_KEY = "image"
        /**
         * The service reads this code as the request type, so it must match the code the service
         * handles for face recognition.
         */
        private const val MSG_RECOGNIZE = 1
    }

    /**
     * generates the message object for the binder
     * */
    fun prepareMessage(
        param: Bitmap,
        onResult: (MlFaceDetectionResult) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message = Message.obtain(null, MSG_RECOGNIZE).apply {
        data = bundleOf(Pair(IMAGE_KEY, param))
        // Each call gets its own handler and Messenger, so a reply reaches only the callbacks
        // passed with that request.
        replyTo = Messenger(
            FaceDetectionResponseHandler(
                onResult,
                onError,
                context
            )
        )
    }
}
