package com.motorola.aiservices.sdk.adaptiveicons

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.motorola.aiservices.sdk.adaptiveicons.callback.AdaptiveIconsCallback
import com.motorola.aiservices.sdk.adaptiveicons.message.AdaptiveIconsMessagePreparing
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Each request gets its own reply handler, but results and errors from all of them go to the
 * single callback set in bindToService.
 */
class AdaptiveIconsModel(private val context: Context) {

    private val connection = AiServiceConnectionMessengerImpl(context)
    private var adaptiveIconsCallback: AdaptiveIconsCallback? = null
    private val messagePreparing = AdaptiveIconsMessagePreparing()
    private var connectObservable: Disposable? = null
    private val dataProvider = AiServiceDataProvider(context)

    private fun onResult(result: Bitmap?) {
        // Before bindToService sets a callback, results are dropped.
        adaptiveIconsCallback?.onAdaptiveIconsResult(result)
    }

    private fun onError(errorInfo: ErrorInfo) {
        adaptiveIconsCallback?.onAdaptiveIconsError(errorInfo)
    }

    /**
     * Method to apply adaptive icons.
     * @param image - base icon that will be used as a source icon for applying adaptive effect
     * @param adaptivity - value of adaptive effect
     */
    fun applyAdaptiveIcons(image: Bitmap, adaptivity: Float) {
        // A new reply Messenger is built per call, so replies come back through the handler made
        // for that request.
        val message = messagePreparing.prepareAdaptiveIconsMessage(
            image,
            adaptivity,
            ::onResult,
            ::onError,
            context
        )
        // While no binder is connected, the request is dropped and no result or error callback
        // fires.
        connection.binder?.send(message)
    }

    /**
     * Tries to bind to adaptive icons service.
     * @param callback - bind callback listener
     * @param forceBind - true means that service will be forcefully rebound
     * @param serviceConnectionTimeout - manual timeout for connecting phase, use null to use default value
     */
    fun bindToService(callback: AdaptiveIconsCallback, forceBind: Boolean = false, serviceConnectionTimeout: Int? = null) {
        // Stored before binding so replies and state updates have a listener.
        adaptiveIconsCallback = callback
        connection.bindToService(UseCase.ADAPTIVE_ICONS.intent, forceBind, serviceConnectionTimeout)
        connectObservable?.dispose()
        // Connection states are forwarded to the callback; stream errors are only logged, not
        // reported to it.
        connectObservable = connection.state
            .subscribe(callback::onBindResult, { Log.e(Logger.tag, "Exception on bind state update: ${it.message}") })
    }

    /**
     * Returns status of the AI model
     */
    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.ADAPTIVE_ICONS).status
    }

    /**
     * Returns the current version of the installed model
     */
    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.ADAPTIVE_ICONS).version
    }

    /**
     * Closes connection with adaptive icons service.
     */
    fun unbindFromService() {
        // DISCONNECTED is sent directly because the state subscription is disposed right after
        // unbinding.
        adaptiveIconsCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }
}
