/*
 * Listener for eyeglass detection clients: the bind state, a numeric result and errors each get
 * their own method.
 */
package com.motorola.aiservices.sdk.eyeglassdetection.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.eyeglassdetection.EyeglassDetectionModel]. */
interface EyeglassDetectionCallback {
    fun onBindResult(connectionState: AIConnectionState)

    /**
     * A null result must be handled before use.
     */
    fun onEyeglassDetectionResult(result: Float?)

    fun onEyeglassDetectionError(errorInfo: ErrorInfo?)
}
