/*
 * Synchronous phishing client over an AIDL connection. After binding with the IMotAIService
 * interface name as the action, checkUrl calls the service directly and returns its answer instead
 * of going through callbacks. Connection states are pushed to the callback, and a failure of the
 * state stream is reported to it as ERROR.
 */
package com.motorola.aiservices.sdk.phishing

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.util.Log
import com.motorola.aiservices.IMotAIService
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AIServiceConnectionAidlImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.phishing.callback.PhishingSyncCallback
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

class PhishingSyncModel(
    context: Context
) {

    private val connection = AIServiceConnectionAidlImpl(context)
    private val dataProvider: AiServiceDataProvider = AiServiceDataProvider(context)

    private var phishingCallback: PhishingSyncCallback? = null
    private var connectObservable: Disposable? = null

    fun bindToService(
        callback: PhishingSyncCallback
    ) {
        this.phishingCallback = callback

        // The fully qualified interface name serves as the bind action; no timeout behaviour is
        // requested.
        val action = IMotAIService::class.java.name
        connection.bindToService(action, false, null)

        connectObservable?.dispose()
        connectObservable = connection.state.subscribe(
            { state -> callback.onBindResult(state) },
            { bindThrowable ->
                Log.e(Logger.tag, "Phishing Sync binding failed with error - $bindThrowable")
                // Unlike PhishingModel, a failure in the state stream also reaches the callback,
                // as ERROR.
                callback.onBindResult(AIConnectionState.ERROR)
            }
        )
    }

    fun unbindFromService() {
        phishingCallback?.onBindResult(AIConnectionState.DISCONNECTED)

        connection.unbindFromService()
        connectObservable?.dispose()
    }

    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.PHISHING).status
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.PHISHING).version
    }
    /**
     * Returns true when there is no binder or the state is not CONNECTED, and also when the call
     * yields null. Only an explicit false from the service gives false: a service answer of false
     * returns false, and a disconnected client returns true.
     */
    fun checkUrl(url: String): Boolean {
        return if (connection.binder != null && connection.state.value == AIConnectionState.CONNECTED) {
            connection.binder?.checkUrl(url) != false
        } else {
            Log.e(Logger.tag, "Cannot check URL: $url. App is not bounded to the Phishing Detector Service.")
            true
        }
    }


}
