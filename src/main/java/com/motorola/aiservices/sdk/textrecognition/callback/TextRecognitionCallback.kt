/*
 * Declares what a text-recognition client is told: the binding state, a TextRecognitionResult
 * typed as non-null, and ErrorInfo that may be null, so the result needs no null check.
 */
package com.motorola.aiservices.sdk.textrecognition.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.textrecognition.model.TextRecognitionResult

/** Receives the connection state and the text of [com.motorola.aiservices.sdk.textrecognition.TextRecognitionModel]. */
interface TextRecognitionCallback {
    fun onBindResult(state: AIConnectionState)

    fun onTextRecognitionResult(result: TextRecognitionResult)

    fun onTextRecognitionError(errorInfo: ErrorInfo?)
}
