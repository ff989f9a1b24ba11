package com.motorola.aiservices.sdk.phishing.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the answers of [com.motorola.aiservices.sdk.phishing.PhishingModel]. */
interface PhishingCallback {
    fun onBindResult(state: AIConnectionState)

    /** Whether the URL is safe; null when the reply holds no result. */
    fun onPhishingResult(isSafe: Boolean?)

    fun onPhishingWhitelistResult(whitelist: List<String>?)

    fun onPhishingError(errorInfo: ErrorInfo?)
}
