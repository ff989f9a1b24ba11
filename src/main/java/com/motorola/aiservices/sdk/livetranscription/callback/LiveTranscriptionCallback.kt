/*
 * Listener for live transcription clients: the bind state, partial text, final text and errors
 * each arrive through a separate method.
 */
package com.motorola.aiservices.sdk.livetranscription.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.livetranscription.LiveTranscriptionModel]. */
interface LiveTranscriptionCallback {
    fun onBindResult(aiConnectionState: AIConnectionState)

    /**
     * The final text is non-null, unlike the partial text below.
     */
    fun onFinalLiveTranscriptionResult(transcription: String)

    fun onLiveTranscriptionResult(partialTranscription: String?)

    fun onLiveTranscriptionError(errorInfo: ErrorInfo?)
}
