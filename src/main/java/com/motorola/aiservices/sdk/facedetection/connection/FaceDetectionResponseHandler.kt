/*
 * Unpacks face detection replies: the MlFace list under "recognized_faces" is wrapped in an
 * MlFaceDetectionResult for onResult, and errors go to onError.
 */
package com.motorola.aiservices.sdk.facedetection.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.mlfacedetection.model.MlFace
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.facedetection.model.MlFaceDetectionResult
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class FaceDetectionResponseHandler(
    private val onResult: (MlFaceDetectionResult) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // The bundle needs this class loader to unparcel MlFace; without it, reading the list can
        // fail.
        data.classLoader = javaClass.classLoader
        // Null when the key is absent, and that null is wrapped as is.
        val payload = data.getParcelableArrayList<MlFace>(KEY_RECOGNITION_RESULT)
        onResult.invoke(MlFaceDetectionResult(payload))
    }

    override fun onErrorReceived(info: ErrorInfo) = onError.invoke(info)

    companion object {
        private const val KEY_RECOGNITION_RESULT = "recognized_faces"
    }
}
