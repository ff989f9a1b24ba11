/*
 * Client for the brightness use case of the AI service. bindToService stores the callback, binds
 * to the service and forwards connection state changes to it. applyBrightnessEffect sends a
 * request over the bound binder, and replies come back through onResult and onError to the stored
 * callback. Calls need the order bind, apply, unbind: with no binder the request is not sent, and
 * with no callback replies are dropped. Status and version are read from the data provider on each
 * access.
 */
package com.motorola.aiservices.sdk.brightness

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.motorola.aiservices.sdk.brightness.callback.BrightnessCallback
import com.motorola.aiservices.sdk.brightness.message.BrightnessMessagePreparing
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getState
import com.motorola.aiservices.sdk.connection.getBinder
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

class BrightnessModel(
    private val context: Context,
) {
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = BrightnessMessagePreparing()
    /**
     * Set by bindToService and never cleared here; onResult and onError read it when a reply
     * arrives.
     */
    private var brightnessCallback: BrightnessCallback? = null
    private var connectObservable: Disposable? = null
    private val dataProvider = AiServiceDataProvider(context)

    private fun onResult(brightnessImage: Bitmap?) {
        brightnessCallback?.onBrightnessResult(brightnessImage)
    }

    private fun onError(error: ErrorInfo) {
        brightnessCallback?.onBrightnessError(error)
    }

    fun applyBrightnessEffect(image: Bitmap, contrastLevel: Float, brightnessLevel: Float) {
        val message = messagePreparing.prepareBrightnessEffectMessage(
            image,
            contrastLevel,
            brightnessLevel,
            ::onResult,
            ::onError,
            context
        )
        // If getBinder returns null, the message is dropped and no error reaches the callback.
        connection.getBinder()?.send(message)
    }

    val status: AiStatus
        get() = dataProvider.getModelStatus(UseCase.BRIGHTNESS).status


    val version
        get() = dataProvider.getModelVersion(UseCase.BRIGHTNESS).version

    fun bindToService(callback: BrightnessCallback, waitForState: Boolean = false, timeoutInMs: Int? = null) {
        this.brightnessCallback = callback
        connection.bindToService(UseCase.BRIGHTNESS.intent, waitForState, timeoutInMs)

        // Disposing the previous subscription first keeps repeated binds from delivering each
        // state update more than once.
        connectObservable?.dispose()
        connectObservable = connection.getState().subscribe({
            callback.onBindResult(it)
        }, {
            Log.e(Logger.tag, "Exception on bind state update: ${it.message}")
        })
    }

    fun unbindFromService() {
        // The callback hears DISCONNECTED before the unbind, because the subscription is disposed
        // just after and would deliver no later updates.
        brightnessCallback?.onBindResult(AIConnectionState.DISCONNECTED)

        connection.unbindFromService()
        connectObservable?.dispose()
    }
}
