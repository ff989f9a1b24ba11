package com.motorola.aiservices.sdk.handwritingmath.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.handwritingmath.HandwritingMathModel]. */
interface HandwritingMathCallback {
    fun onBindResult(aiConnectionState: AIConnectionState)

    /** The recognised expression. */
    fun onHandwritingMathResult(result: String?)

    fun onHandwritingMathError(errorInfo: ErrorInfo?)
}
