/*
 * Client for the HAR_TRANSITION use case. registerListener stores the callback, binds and forwards
 * connection state to it. sendDataForActivityTransition checks that all six axis buffers hold 400
 * samples and then sends them with a reply handler that routes back into onResult and onError.
 * unregisterListener reports DISCONNECTED, unbinds and stops the state subscription.
 */
package com.motorola.aiservices.sdk.har

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.util.Log
import com.motorola.aiservices.controller.har.model.HarTransitionResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.har.callback.HarTransitionCallback
import com.motorola.aiservices.sdk.har.message.HarTransitionMessagePreparing
import com.motorola.aiservices.sdk.har.model.Accelerometer
import com.motorola.aiservices.sdk.har.model.Gyroscope
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

/**
 * Sends sensor buffers to the HAR transition model and reports detected
 * transitions to the registered listener.
 *
 * @param context The context used to reach the AI service
 */
class HarTransition(private val context: Context) {
    private var harTransitionCallback: HarTransitionCallback? = null
    private var connectObservable: Disposable? = null
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = HarTransitionMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)

    private fun onError(info: ErrorInfo?) {
        harTransitionCallback?.onHarDataError(info)
    }

    private fun onResult(result: HarTransitionResult) {
        // Results with no events are dropped, so the listener hears only about detected
        // transitions, while errors are always forwarded.
        if (result.events.isNotEmpty()) {
            harTransitionCallback?.onHarTransitionResult(result)
        }
    }

    /**
     * Queried from the data provider on every read and not cached.
     */
    val status: AiStatus
        get() = dataProvider.getModelStatus(UseCase.HAR_TRANSITION).status

    fun registerListener(callback: HarTransitionCallback) {
        harTransitionCallback = callback
        // Binds with only the use-case intent and passes no compliance mode or model version.
        connection.bindToService(UseCase.HAR_TRANSITION.intent)
        // Disposes an earlier subscription so that registering again does not keep feeding state
        // to a replaced callback.
        connectObservable?.dispose()
        connectObservable =
            connection.state.subscribe({ state: AIConnectionState -> callback.onRegisterResult(state) },
                {
                    // A failure in the state stream is only logged and never reaches
                    // onRegisterResult.
                    Log.e(
                        Logger.tag, "Exception on bind state update: ${it.message}"
                    )
                })
    }

    fun unregisterListener() {
        // Sent by hand because the state subscription is disposed right after unbinding.
        harTransitionCallback?.onRegisterResult(
            AIConnectionState.DISCONNECTED
        )
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    private fun shouldAcceptInput(
        accelerometer: Accelerometer, gyroscope: Gyroscope
    ): Boolean {
        // Every axis must have exactly BUFFER_SIZE entries. For example, an accelerometer y of 401
        // rejects the whole call.
        return (accelerometer.x.size == BUFFER_SIZE && accelerometer.y.size == BUFFER_SIZE
                && accelerometer.z.size == BUFFER_SIZE && gyroscope.x.size == BUFFER_SIZE
                && gyroscope.y.size == BUFFER_SIZE && gyroscope.z.size == BUFFER_SIZE)
    }

    fun sendDataForActivityTransition(accelerometer: Accelerometer, gyroscope: Gyroscope) {
        if (shouldAcceptInput(accelerometer, gyroscope)) {
            val message = messagePreparing.prepareHarTransitionMessage(
                accelerometer,
                gyroscope,
                ::onResult,
                ::onError,
                context
            )
            // When the connection has no binder, the message is not sent and neither callback is
            // invoked.
            connection.binder?.send(message)
        } else {
            // Undersized or oversized buffers report the expected size, 400, instead of an error.
            harTransitionCallback?.onHarDataExpectedBufferSize(BUFFER_SIZE)
        }
    }

    companion object {
        const val BUFFER_SIZE = 400
    }
}
