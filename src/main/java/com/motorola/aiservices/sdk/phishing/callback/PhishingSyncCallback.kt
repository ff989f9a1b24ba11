package com.motorola.aiservices.sdk.phishing.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState

/** Receives the connection state of [com.motorola.aiservices.sdk.phishing.PhishingSyncModel]. */
interface PhishingSyncCallback {
    fun onBindResult(state: AIConnectionState)
}
