package com.motorola.aiservices.sdk.connection

/** State of a connection to the AI service. */
enum class AIConnectionState {
    UNKNOWN,
    CONNECTED,
    DISCONNECTED,
    ERROR
}
