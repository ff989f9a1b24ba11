/*
 * Wraps a bound messenger connection to the optimized charging use case of the AI service for one
 * client callback. bindToService stores the callback and subscribes it to connection state. Each
 * request method asks OptimizedChargingMessage for a message, passing references to private
 * handlers, and sends it through the connection's binder. Replies arrive at those handlers, which
 * forward them unchanged to the stored callback. Requests need a bound binder: while it is null,
 * the send is skipped with no error and no callback.
 */
package com.motorola.aiservices.sdk.optimizedcharging

import android.content.Context
import android.util.Log
import com.motorola.aiservices.controller.optimizedcharging.model.BatteryChargeUserPattern
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.optimizedcharging.callback.OptimizedChargingCallback
import com.motorola.aiservices.sdk.optimizedcharging.data.PEStatus
import com.motorola.aiservices.sdk.optimizedcharging.message.OptimizedChargingMessage
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import io.reactivex.rxjava3.disposables.Disposable

class OptimizedChargingModel(private val context: Context) {
    /**
     * Set by bindToService and never cleared, so handlers that run after unbindFromService still
     * reach it. While it is null before the first bind, replies are dropped.
     */
    private var optimizedChargingCallback: OptimizedChargingCallback? = null
    private val connection = AiServiceConnectionMessengerImpl(context)
    /**
     * Subscription to connection state; it is replaced on each bind and disposed on unbind.
     */
    private var connectObservable: Disposable? = null
    private val messagePreparing = OptimizedChargingMessage()
    private val dataProvider = AiServiceDataProvider(context)

    /**
     * Read from the data provider on every access rather than cached, and likewise for version
     * below.
     */
    val status: AiStatus
        get() = dataProvider.getModelStatus(UseCase.OPTIMIZED_CHARGING).status

    val version: String
        get() = dataProvider.getModelVersion(UseCase.OPTIMIZED_CHARGING).version

    fun bindToService(
        optimizedChargingCallback: OptimizedChargingCallback,
        waitForConnection: Boolean = false,
        durationInMs: Int? = null
    ) {
        this.optimizedChargingCallback = optimizedChargingCallback
        if (Logger.DEBUG) Log.d(Logger.tag, "Binding to Optimized charging handler")
        connection.bindToService(
            UseCase.OPTIMIZED_CHARGING.intent,
            waitForConnection,
            durationInMs
        )
        // Disposing the previous subscription first stops a repeated bind from leaving two streams
        // forwarding state, each to its own captured callback.
        connectObservable?.dispose()
        // Forward connection state changes to the callback; log failures of the state stream
        connectObservable = connection.state
            .subscribe(
                { optimizedChargingCallback.onBindResult(it) },
                { Log.e(Logger.tag, "Exception on bind state update: ${it.message}") }
            )
    }

    fun getUserPattern() {
        val message = messagePreparing.prepareGetUserPatternsMessage(
            ::onUserPatternAvailable,
            ::onUserPatternError,
            context
        )
        if (Logger.DEBUG) Log.d(
            Logger.tag,
            "Sending request retrieve user pattern from Optimized charging handler"
        )
        // Safe call: if the binder is not available yet, the request is lost silently and neither
        // handler ever runs.
        connection.binder?.send(message)
    }

    /**
     * Elements of patterns may be null; they are forwarded exactly as received.
     */
    private fun onUserPatternAvailable(
        peStatus: PEStatus,
        patterns: List<BatteryChargeUserPattern?>
    ) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onUserPatternAvailable")
        optimizedChargingCallback?.onUserPatternAvailable(peStatus, patterns)
    }

    private fun onUserPatternError(errorInfo: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onUserPatternError")
        optimizedChargingCallback?.onUserPatternError(errorInfo)
    }

    fun predict(batteryLevel: Long) {
        // batteryLevel goes into the message as is; the answer returns through onPredict or
        // onPredictError.
        val message =
            messagePreparing.preparePredictMessage(batteryLevel, ::onPredict, ::onPredictError, context)
        if (Logger.DEBUG) Log.d(
            Logger.tag,
            "Sending Predict request to Optimized charging handler"
        )
        connection.binder?.send(message)
    }

    /**
     * The predicted plug-out time is passed through to the callback unchanged.
     */
    private fun onPredict(peStatus: PEStatus, predictedPlugOutTs: Long) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onPredict")
        optimizedChargingCallback?.onPredict(peStatus, predictedPlugOutTs)
    }

    private fun onPredictError(errorInfo: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onPredictError")
        optimizedChargingCallback?.onPredictError(errorInfo)
    }

    fun resetModel() {
        // No reply handlers are registered for this request, so the callback is never told whether
        // the reset succeeded.
        val message = messagePreparing.prepareResetModelMessage(context)
        if (Logger.DEBUG) Log.d(
            Logger.tag,
            "Sending reset optimized charging model request to handler"
        )
        connection.binder?.send(message)
    }

    fun subscribe() {
        if (Logger.DEBUG) Log.d(Logger.tag, "Sending subscribe request to Optimized charging handler")
        // The reply to this request comes back through onSubscribe or onSubscribeError, which
        // forward only the PE status or the error.
        val message = messagePreparing.prepareSubscribeMessage(
            ::onSubscribe,
            ::onSubscribeError,
            context
        )
        connection.binder?.send(message)
    }

    private fun onSubscribe(peStatus: PEStatus) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onSubscribe")
        optimizedChargingCallback?.onSubscribe(peStatus)
    }

    private fun onSubscribeError(errorInfo: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onSubscribeError")
        optimizedChargingCallback?.onSubscribeError(errorInfo)
    }

    fun unbindFromService() {
        if (Logger.DEBUG) Log.d(Logger.tag, "Unbinding from Optimized charging handler")
        // DISCONNECTED is reported to the callback directly, before the unbind and before the
        // state subscription is disposed.
        optimizedChargingCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    fun unsubscribe() {
        // The reply comes back through onUnsubscribe or onUnsubscribeError, mirroring subscribe.
        val message = messagePreparing.prepareUnsubscribeMessage(
            ::onUnsubscribe,
            ::onUnsubscribeError,
            context
        )
        if (Logger.DEBUG) Log.d(
            Logger.tag,
            "Sending unsubscribe request to Optimized charging handler"
        )
        connection.binder?.send(message)
    }

    private fun onUnsubscribe(peStatus: PEStatus) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onUnsubscribe")
        optimizedChargingCallback?.onUnsubscribe(peStatus)
    }

    private fun onUnsubscribeError(errorInfo: ErrorInfo) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onUnsubscribeError")
        optimizedChargingCallback?.onUnsubscribeError(errorInfo)
    }

    fun updateChargerPlugOut() {
        // As with resetModel, no reply handlers are passed, so the callback hears nothing about
        // this notification.
        val message = messagePreparing.prepareChargerPlugOutMessage(context)
        if (Logger.DEBUG) Log.d(
            Logger.tag,
            "Intimating charger plug out to optimized charging model"
        )
        connection.binder?.send(message)
    }
}
