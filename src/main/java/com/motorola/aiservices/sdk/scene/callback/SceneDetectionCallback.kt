package com.motorola.aiservices.sdk.scene.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the answers of [com.motorola.aiservices.sdk.scene.SceneDetectionModel]. */
interface SceneDetectionCallback {
    fun onBindResult(state: AIConnectionState)

    fun onSceneDetectionResult(label: String?, confidence: Float?)

    fun onSceneDetectionError(errorInfo: ErrorInfo?)
}
