/*
 * Listener for language identification clients: the bind state, an identified Language and errors
 * each get their own method.
 */
package com.motorola.aiservices.sdk.languageidentifier.callback

import com.motorola.aiservices.controller.languageidentifier.model.Language
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.languageidentifier.LanguageIdentifierModel]. */
interface LanguageIdentifierCallback {
    fun onBindResult(aiConnectionState: AIConnectionState)

    /**
     * The Language may be null, and so may the error info below.
     */
    fun onLanguageIdentifierResult(language: Language?)

    fun onLanguageIdentifierError(errorInfo: ErrorInfo?)
}
