/*
 * Listener for optimized charging clients: the bind state, then a success and an error method for
 * each of the subscribe, unsubscribe, plug-out prediction and user pattern requests.
 */
package com.motorola.aiservices.sdk.optimizedcharging.callback

import com.motorola.aiservices.controller.optimizedcharging.model.BatteryChargeUserPattern
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.optimizedcharging.data.PEStatus

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.optimizedcharging.OptimizedChargingModel]. */
interface OptimizedChargingCallback {
    fun onBindResult(connectionState: AIConnectionState)

    /**
     * Success methods get a PEStatus, and failures go to the matching error method.
     */
    fun onSubscribe(peStatus: PEStatus)

    /**
     * Error methods take a non-null ErrorInfo.
     */
    fun onSubscribeError(errorInfo: ErrorInfo)

    fun onUnsubscribe(peStatus: PEStatus)

    fun onUnsubscribeError(errorInfo: ErrorInfo)

    /** The predicted charger plug-out time, in epoch milliseconds. */
    fun onPredict(peStatus: PEStatus, predictedPlugOutTs: Long)

    fun onPredictError(errorInfo: ErrorInfo)

    /**
     * The list itself is non-null, but its entries may be null.
     */
    fun onUserPatternAvailable(peStatus: PEStatus, patterns: List<BatteryChargeUserPattern?>)

    fun onUserPatternError(errorInfo: ErrorInfo)
}
