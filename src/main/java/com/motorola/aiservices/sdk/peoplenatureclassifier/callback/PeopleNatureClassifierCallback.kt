/*
 * Listener for people or nature classification clients: the bind state, a type with its confidence
 * and errors each get their own method.
 */
package com.motorola.aiservices.sdk.peoplenatureclassifier.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.peoplenatureclassifier.PeopleNatureClassifierModel]. */
interface PeopleNatureClassifierCallback {
    fun onBindResult(connectionState: AIConnectionState)

    /**
     * The type and the confidence may each be null.
     */
    fun onPeopleNatureClassifierResult(type: String?, confidence: Float?)

    fun onPeopleNatureClassifierError(errorInfo: ErrorInfo?)
}
