/*
 * Declares what a shape-recognition client is told: the binding state, a ShapeRecognitionResult
 * typed as non-null, and ErrorInfo that may be null, so implementers need no null check on the
 * result.
 */
package com.motorola.aiservices.sdk.shaperecognition.callback

import com.motorola.aiservices.controller.shaperecognition.model.ShapeRecognitionResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the shapes of [com.motorola.aiservices.sdk.shaperecognition.ShapeRecognitionModel]. */
interface ShapeRecognitionCallback {
    fun onBindResult(state: AIConnectionState)

    fun onShapeRecognitionResult(result: ShapeRecognitionResult)

    fun onShapeRecognitionError(errorInfo: ErrorInfo?)
}
