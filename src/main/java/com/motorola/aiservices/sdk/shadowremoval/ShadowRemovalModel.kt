/*
 * Wraps the AI service's shadow-removal use case for a client. bindToService connects to the
 * service and passes every connection state to the stored callback. applyShadowRemoval then sends
 * a bitmap over the bound messenger, and the reply comes back through onResult or onError to that
 * same callback. The callback field is shared state, so bindToService must run before any result
 * can be delivered. Status and version are read through the data provider.
 */
package com.motorola.aiservices.sdk.shadowremoval

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import com.motorola.aiservices.sdk.shadowremoval.callback.ShadowRemovalCallback
import com.motorola.aiservices.sdk.shadowremoval.message.ShadowRemovalMessagePreparing

class ShadowRemovalModel(private val context: Context) {

    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = ShadowRemovalMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)
    /**
     * Set by bindToService and read by the result, error and unbind paths. It stays null until the
     * first bind, so anything reported before then reaches no callback.
     */
    private var shadowCallback: ShadowRemovalCallback? = null
    private var connectObservable: Disposable? = null

    fun bindToService(
        callback: ShadowRemovalCallback,
        forceBind: Boolean = false,
        bindFlag: Int? = null
    ) {
        this.shadowCallback = callback
        connection.bindToService(UseCase.SHADOW_REMOVAL.getIntent(), forceBind, bindFlag)
        // Disposing the previous subscription before subscribing again keeps repeated binds from
        // delivering each state change to several callbacks.
        connectObservable?.dispose()
        connectObservable = connection.state.subscribe(
            { callback.onBindResult(it) },
            { Log.e(Logger.tag, "Exception on bind state update: ${it.message}") }
        )
    }

    fun unbindFromService() {
        // DISCONNECTED is pushed to the callback directly rather than awaited from the state
        // stream, which is disposed two lines below.
        shadowCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    fun applyShadowRemoval(image: Bitmap) {
        // With a null binder the safe call skips send, so the image is dropped and neither
        // onResult nor onError fires.
        connection.binder?.send(
            messagePreparing.prepareShadowRemovalMessage(
                image,
                ::onResult,
                ::onError,
                context
            )
        )
    }

    private fun onResult(bitmap: Bitmap?) {
        shadowCallback?.onShadowRemovalResult(bitmap)
    }

    private fun onError(errorInfo: ErrorInfo?) {
        shadowCallback?.onShadowRemovalError(errorInfo)
    }

    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.SHADOW_REMOVAL).status
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.SHADOW_REMOVAL).version
    }
}
