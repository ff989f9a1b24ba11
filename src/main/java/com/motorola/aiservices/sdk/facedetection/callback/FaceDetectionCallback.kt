/*
 * Listener for face detection clients: the bind state, a detection result and errors each get
 * their own method.
 */
package com.motorola.aiservices.sdk.facedetection.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.facedetection.model.MlFaceDetectionResult

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.facedetection.FaceDetectionModel]. */
interface FaceDetectionCallback {
    fun onBindResult(connectionState: AIConnectionState)

    fun onFaceDetectionResult(result: MlFaceDetectionResult)

    /**
     * The error info may be null, unlike the non-null result above, so handle a missing ErrorInfo.
     */
    fun onFaceDetectionError(errorInfo: ErrorInfo?)
}
