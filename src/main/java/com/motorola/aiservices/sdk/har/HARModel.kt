/*
 * Client for the HAR use case. It binds to the AI service, forwards connection state to a
 * HARCallback and sends accelerometer and gyroscope buffers for classification. bindToService must
 * come first: it stores the callback, and sending goes through connection.binder. Replies come
 * back through the handler that HARMessagePreparing builds and reach the stored callback via
 * onResult and onError.
 */
package com.motorola.aiservices.sdk.har

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.os.Message
import android.util.Log
import com.motorola.aiservices.controller.har.model.HARResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.har.callback.HARCallback
import com.motorola.aiservices.sdk.har.message.HARMessagePreparing
import com.motorola.aiservices.sdk.har.model.Accelerometer
import com.motorola.aiservices.sdk.har.model.Gyroscope
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

class HARModel(private val context: Context) {
    /**
     * Set only by bindToService and never cleared, so onResult, onError and the size warning reach
     * nobody before the first bind.
     */
    private var harCallback: HARCallback? = null
    private var connectObservable: Disposable? = null
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = HARMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)

    private fun onError(info: ErrorInfo?) {
        harCallback?.onHARError(info)
    }

    private fun onResult(result: HARResult) {
        harCallback?.onHARResult(result)
    }

    fun bindToService(
        callback: HARCallback,
        complianceMode: Boolean = false,
        modelVersion: Int? = null
    ) {
        harCallback = callback
        connection.bindToService(
            UseCase.HAR.intent,
            complianceMode,
            modelVersion
        )
        // Drops any earlier state subscription so that a repeated bind does not leave an older
        // callback receiving state updates too.
        connectObservable?.dispose()
        connectObservable =
            connection.state.subscribe({ state: AIConnectionState -> callback.onBindResult(state) },
                {
                    // Errors on the state stream are only logged, and the callback is not told
                    // about them.
                    Log.e(
                        Logger.tag, "Exception on bind state update: ${it.message}"
                    )
                })
    }

    fun unbindFromService() {
        // The callback is told DISCONNECTED directly, because the state subscription is disposed
        // just after the unbind.
        harCallback?.onBindResult(
            AIConnectionState.DISCONNECTED
        )
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.HAR).status
    }

    private fun shouldAcceptInput(
        accelerometer: Accelerometer, gyroscope: Gyroscope
    ): Boolean {
        // All six axis arrays must hold exactly BUFFER_SIZE samples. For example, five arrays of
        // 400 with a gyroscope z of 399 gives false.
        return (accelerometer.x.size == BUFFER_SIZE && accelerometer.y.size == BUFFER_SIZE
                && accelerometer.z.size == BUFFER_SIZE && gyroscope.x.size == BUFFER_SIZE
                && gyroscope.y.size == BUFFER_SIZE && gyroscope.z.size == BUFFER_SIZE)
    }

    fun applyHAR(accelerometer: Accelerometer, gyroscope: Gyroscope) {
        if (shouldAcceptInput(accelerometer, gyroscope)) {
            val message: Message = messagePreparing.prepareHARMessage(
                accelerometer,
                gyroscope,
                ::onResult,
                ::onError,
                context
            )
            // If the connection has no binder yet, nothing is sent and no callback fires.
            connection.binder?.send(message)
        } else {
            // Rejected input is reported as the required length (400), not as an ErrorInfo.
            harCallback?.onHarExpectedBufferSize(BUFFER_SIZE)
        }
    }

    companion object {
        const val BUFFER_SIZE = 400
    }
}
