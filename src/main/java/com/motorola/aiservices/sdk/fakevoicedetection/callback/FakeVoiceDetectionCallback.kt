/*
 * Listener for fake voice detection clients: the bind state, a detection result and errors each
 * get their own method.
 */
package com.motorola.aiservices.sdk.fakevoicedetection.callback

import com.motorola.aiservices.controller.fakevoicedetection.model.FakeVoiceDetectionResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.fakevoicedetection.FakeVoiceDetectionModel]. */
interface FakeVoiceDetectionCallback {
    fun onBindResult(aiConnectionState: AIConnectionState)

    /**
     * The result may be null, and so may the error info below.
     */
    fun onFakeVoiceDetectionResult(result: FakeVoiceDetectionResult?)

    fun onFakeVoiceDetectionError(errorInfo: ErrorInfo?)
}
