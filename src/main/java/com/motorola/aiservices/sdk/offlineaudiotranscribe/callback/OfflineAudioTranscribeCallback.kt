package com.motorola.aiservices.sdk.offlineaudiotranscribe.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.offlineaudiotranscribe.OfflineAudioTranscribeModel]. */
interface OfflineAudioTranscribeCallback {
    fun onBindResult(aiConnectionState: AIConnectionState)

    fun onOfflineAudioTranscribeResult(transcription: String?, timestamps: String?)

    fun onPartialTranscriptionUpdated(transcription: String?, timestamps: String?, debugMode: Boolean, finishedRecording: Boolean)

    /** How far a file's transcription has come, in percent. */
    fun onProgressUpdated(progress: Int?)

    fun onOfflineAudioTranscribeError(errorInfo: ErrorInfo)

    /** A streaming error; [isDisconnected] tells whether the service was lost. */
    fun onPartialTranscriptionError(errorInfo: ErrorInfo, isDisconnected: Boolean?)

    /** Short codes of the languages the model transcribes, such as "en". */
    fun onGetSupportedLanguagesResult(languages: List<String>)
}
