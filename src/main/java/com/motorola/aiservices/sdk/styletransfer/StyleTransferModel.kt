/*
 * Client-side entry point for the style transfer use case. bindToService must come first: it
 * stores the callback, binds through the messenger connection and forwards connection states to
 * that callback. applyStyleTransfer then sends a prepared message whose reply handler routes
 * results and errors through onResult and onError back to the stored callback. Status and version
 * are read from the data provider and do not depend on binding.
 */
package com.motorola.aiservices.sdk.styletransfer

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
import com.motorola.aiservices.sdk.styletransfer.callback.StyleTransferCallback
import com.motorola.aiservices.sdk.styletransfer.message.StyleTransferMessagePreparing

class StyleTransferModel(private val context: Context) {
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = StyleTransferMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)
    private var styleCallback: StyleTransferCallback? = null
    /**
     * Current subscription to connection state, kept so it can be disposed on rebind or unbind.
     */
    private var connectObservable: Disposable? = null

    private fun onResult(result: Bitmap?) {
        styleCallback?.onStyleTransferResult(result)
    }

    private fun onError(errorInfo: ErrorInfo?) {
        styleCallback?.onStyleTransferError(errorInfo)
    }

    fun applyStyleTransfer(content: Bitmap, reference: Bitmap) {
        val message = messagePreparing.prepareStyleTransferMessage(
            content,
            reference,
            ::onResult,
            ::onError,
            context
        )
        // binder is null until the connection is established; in that case the message is dropped
        // and no callback fires.
        connection.binder?.send(message)
    }

    fun bindToService(
        callback: StyleTransferCallback,
        debug: Boolean = false,
        port: Int? = null
    ) {
        styleCallback = callback
        connection.bindToService(UseCase.STYLE_TRANSFER.intent, debug, port)
        // Drops any earlier subscription so that a repeated bind does not deliver each state
        // twice.
        connectObservable?.dispose()
        // Forward connection state updates to the callback and log failures
        connectObservable = connection.state.subscribe({
            callback.onBindResult(it)
        }) { e -> Log.e(Logger.tag, "Exception on bind state update: ${e.message}") }
    }

    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.STYLE_TRANSFER).status
    }

    fun getVersion(): String? {
        return dataProvider.getModelVersion(UseCase.STYLE_TRANSFER).version
    }

    fun unbindFromService() {
        // Reported directly because the state subscription is disposed right after unbinding.
        styleCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }
}
