/*
 * Drives wrinkle removal on a bitmap through a messenger-based service connection. bindToService
 * stores the callback, starts the connection and subscribes the callback to connection state
 * updates. applyWrinkleRemoval builds a message whose result and error handlers route back to that
 * stored callback, then sends it through the connection's binder. Status and version are read from
 * the data provider for the wrinkle-removal use case. bindToService should be called before
 * applyWrinkleRemoval, because the handlers deliver nothing while no callback is stored.
 */
package com.motorola.aiservices.sdk.wrinkleremoval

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
import com.motorola.aiservices.sdk.wrinkleremoval.callback.WrinkleRemovalCallback
import com.motorola.aiservices.sdk.wrinkleremoval.message.WrinkleRemovalMessagePreparing

class WrinkleRemovalModel(
    private val context: Context
) {
    private var wrinkleRemovalCallback: WrinkleRemovalCallback? = null
    private var connectObservable: Disposable? = null
    private val connection: AiServiceConnectionMessengerImpl = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = WrinkleRemovalMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)

    /**
     * Both handlers do nothing while no callback has been stored by bindToService.
     */
    private fun onError(errorInfo: ErrorInfo?) {
        wrinkleRemovalCallback?.onWrinkleRemovalError(errorInfo)
    }

    private fun onResult(bitmapResult: Bitmap?) {
        wrinkleRemovalCallback?.onWrinkleRemovalResult(bitmapResult)
    }

    fun applyWrinkleRemoval(content: Bitmap) {
        val wrinkleRemovalMessage = messagePreparing.prepareWrinkleRemovalMessage(
            content, ::onResult, ::onError, context
        )
        // When binder is null the send is skipped, so neither the result nor the error handler is
        // called.
        connection.binder?.send(wrinkleRemovalMessage)
    }

    fun bindToService(
        callback: WrinkleRemovalCallback,
        unbindAtTheEnd: Boolean = false,
        bindTimeoutMs: Int? = null
    ) {
        this.wrinkleRemovalCallback = callback
        connection.bindToService(
            action = UseCase.WRINKLE_REMOVAL.intent,
            shouldLoad = unbindAtTheEnd,
            timeout = bindTimeoutMs
        )
        // Disposes any earlier subscription so that binding again does not keep sending state
        // updates to a previous callback.
        connectObservable?.dispose()
        connectObservable = connection.state.subscribe(
            { state -> callback.onBindResult(state) },
            { t -> Log.e(Logger.tag, "Exception on bind state update: ${t.message}") })
    }

    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.WRINKLE_REMOVAL).status
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.WRINKLE_REMOVAL).version
    }

    fun unbindFromService() {
        // Reports DISCONNECTED first, because disposing the subscription afterwards stops any
        // further state updates from reaching the callback.
        wrinkleRemovalCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }
}
