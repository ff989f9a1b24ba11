/*
 * Sends a bitmap to the AI service's cartoon use case over a Messenger connection and hands the
 * reply to a caller-supplied callback. bindToService must run first: it stores the callback,
 * starts the bind and subscribes that callback to connection state changes. applyCartoonGan sends
 * only while the connection holds a binder, and does nothing otherwise. Replies come back through
 * onResult and onError, which forward to the stored callback, while status and version are read
 * from the data provider apart from the connection.
 */
package com.motorola.aiservices.sdk.cartoongan

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.motorola.aiservices.sdk.cartoongan.callback.CartoonGanCallback
import com.motorola.aiservices.sdk.cartoongan.message.CartoonGanMessagePreparing
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

/** Model to call CartoonGanUseCase to apply Cartoon GAN algorithm in an image. */
class CartoonGanModel(private val context: Context) {

    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = CartoonGanMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)

    private var cartoonGanCallback: CartoonGanCallback? = null
    private var connectObservable: Disposable? = null

    fun applyCartoonGan(image: Bitmap) {
        val msg =
            messagePreparing.prepareCartoonGanMessage(
                image,
                { this@CartoonGanModel.onResult(it) },
                { this@CartoonGanModel.onError(it) },
                context,
            )
        // The binder is null until onServiceConnected runs and again after the service is lost, so
        // a request made before or between connections is not sent.
        connection.binder?.send(msg)
    }

    fun bindToService(
        callback: CartoonGanCallback,
        instantLoad: Boolean = false,
        timeout: Int? = null,
    ) {
        cartoonGanCallback = callback
        // If the connection is already CONNECTED, this returns true without binding again.
        connection.bindToService(UseCase.CARTOON_GAN.intent, instantLoad, timeout)
        // Disposing the earlier subscription keeps a repeated bind from sending state updates to
        // the old callback as well.
        connectObservable?.dispose()
        // State is a BehaviorSubject, so the new subscriber gets the current state at once, for
        // example UNKNOWN before the first bind completes.
        connectObservable =
            connection.state.subscribe(
                { state ->
                    callback.onBindResult(state)
                },
                { e -> Log.e(Logger.tag, "Exception on bind state update: " + e.message) },
            )
    }

    fun unbindFromService() {
        // The callback gets DISCONNECTED first; the unbind below can then push UNKNOWN to it
        // through the still-live subscription, before that subscription is disposed.
        cartoonGanCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.CARTOON_GAN).status
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.CARTOON_GAN).version
    }

    internal fun onResult(output: Bitmap?) {
        cartoonGanCallback?.onCartoonGanResult(output)
    }

    internal fun onError(errorInfo: ErrorInfo) {
        cartoonGanCallback?.onCartoonGanError(errorInfo)
    }
}
