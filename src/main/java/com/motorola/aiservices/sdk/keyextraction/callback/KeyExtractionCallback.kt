package com.motorola.aiservices.sdk.keyextraction.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.keyextraction.KeyExtractionModel]. */
interface KeyExtractionCallback {
    fun onBindResult(aiConnectionState: AIConnectionState)

    fun onKeyExtractionResult(keys: List<String?>?)

    fun onKeySentenceExtractionResult(sentences: List<String?>?)

    fun onSetLanguageResult(language: String?)

    fun onTranslateResult(translation: String?)

    /** The error of any of the four requests. */
    fun onKeyExtractionError(errorInfo: ErrorInfo?)
}
