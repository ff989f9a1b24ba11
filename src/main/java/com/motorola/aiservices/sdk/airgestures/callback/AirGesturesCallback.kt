package com.motorola.aiservices.sdk.airgestures.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.airgestures.AirGesturesModel]. */
interface AirGesturesCallback {
    fun onBindResult(aiConnectionState: AIConnectionState)

    /** The recognised gesture's code. */
    fun onAirGesturesResult(gesture: Int)

    fun onAirGesturesError(errorInfo: ErrorInfo?)
}
