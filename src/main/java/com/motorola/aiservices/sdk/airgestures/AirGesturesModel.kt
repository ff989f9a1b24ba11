/*
 * Client side of the air gestures use case: it binds to the service, sends gesture data and routes
 * replies to one AirGesturesCallback. bindToService stores the callback and forwards connection
 * state changes to it. applyAirGestures builds a message whose replies come back through the
 * private onResult and onError, which pass them to that stored callback. Status and version are
 * read through AiServiceDataProvider and do not use the bound connection.
 */
package com.motorola.aiservices.sdk.airgestures

import io.reactivex.rxjava3.disposables.Disposable

import android.content.Context
import android.util.Log

import com.motorola.aiservices.sdk.airgestures.callback.AirGesturesCallback
import com.motorola.aiservices.sdk.airgestures.message.AirGesturesMessagePreparing
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import com.motorola.aiservices.sdk.core.log.Logger

internal class AirGesturesModel(
    private val context: Context
) {

    private val connection = AiServiceConnectionMessengerImpl(context)
    private var connectObservable: Disposable? = null

    private val messagePreparing = AirGesturesMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)

    /**
     * Null until bindToService runs, so results that arrive before then are dropped.
     */
    private var airGesturesCallback: AirGesturesCallback? = null

    fun applyAirGestures(content: ArrayList<ArrayList<Int>>) {
        val message = messagePreparing.prepareAirGesturesMessage(content, ::onResult, ::onError, context)
        // When the connection has no binder yet, the message is not sent and no callback fires.
        connection.binder?.send(message)
    }

    fun bindToService(callback: AirGesturesCallback, debug: Boolean = false, timeout: Int? = null) {
        airGesturesCallback = callback
        connection.bindToService(UseCase.AIR_GESTURES.intent, debug, timeout)
        // Drops the previous state subscription so repeated binds do not leave several subscribers
        // reporting to old callbacks.
        connectObservable?.dispose()
        // Kept so that unbindFromService can call dispose() on it.
        connectObservable = connection.state.subscribe(
            { state -> callback.onBindResult(state) },
            { error ->
                Log.e(Logger.tag, "Exception on bind state update: ${error.message}")
            }
        )
    }

    fun getStatus(): AiStatus? = dataProvider.getModelStatus(UseCase.AIR_GESTURES).status

    fun getVersion(): String? = dataProvider.getModelVersion(UseCase.AIR_GESTURES).version

    fun unbindFromService() {
        // DISCONNECTED is reported here directly rather than through the state stream, whose
        // subscription is disposed just after.
        airGesturesCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    private fun onResult(result: Int) {
        airGesturesCallback?.onAirGesturesResult(result)
    }

    private fun onError(error: ErrorInfo?) {
        airGesturesCallback?.onAirGesturesError(error)
    }
}
