package com.motorola.aiservices.sdk.drawing.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.drawing.DrawingModel]. */
interface DrawingClassificationCallback {
    fun onBindResult(connectionState: AIConnectionState)

    fun onDrawingClassificationResult(label: String?)

    fun onDrawingError(errorInfo: ErrorInfo?)
}
