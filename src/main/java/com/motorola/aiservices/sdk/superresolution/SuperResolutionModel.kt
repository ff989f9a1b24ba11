/*
 * Runs super resolution through the AI service. bindToService stores the caller's callback, starts
 * the messenger binding and forwards each connection state to that callback. applySuperResolution
 * sends a bitmap request, and its reply reaches the same stored callback through onResult and
 * onError. Status and version are read from the data provider, not over the binding.
 * unbindFromService reports DISCONNECTED, unbinds, then ends the state subscription.
 */
package com.motorola.aiservices.sdk.superresolution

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
import com.motorola.aiservices.sdk.superresolution.callback.SuperResolutionCallback
import com.motorola.aiservices.sdk.superresolution.message.SuperResolutionMessagePreparing
import io.reactivex.rxjava3.disposables.Disposable

/**
 * It uses a data provider and a messenger service as the connection with the ai services
 * in order to establish the transport between them.
 */
class SuperResolutionModel(private val context: Context) {

    /**
     * Set only by bindToService and never cleared, so a reply arriving after unbindFromService
     * still reaches the last callback.
     */
    private var superResolutionCallback: SuperResolutionCallback? = null
    private var connectObservable: Disposable? = null

    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = SuperResolutionMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)

    fun bindToService(
        callback: SuperResolutionCallback,
        shouldRestart: Boolean = false,
        timeout: Int? = null,
    ) {
        superResolutionCallback = callback
        connection.bindToService(UseCase.SUPER_RESOLUTION.intent, shouldRestart, timeout)
        // Disposing the earlier subscription first means a repeated bind leaves just one
        // subscription feeding onBindResult.
        connectObservable?.dispose()
        //After subscribing, we are getting the connection state events
        connectObservable = connection.state.subscribe(
            { state -> callback.onBindResult(state) },
            { error -> Log.e(Logger.tag, "Exception on bind state update: ${error.message}") })
    }

    /**
     * Both callbacks do nothing until bindToService has set superResolutionCallback.
     */
    private fun onError(errorInfo: ErrorInfo?) {
        superResolutionCallback?.onSuperResolutionError(errorInfo)
    }

    private fun onResult(resultBitmap: Bitmap?) {
        superResolutionCallback?.onSuperResolutionResult(resultBitmap)
    }

    /**
     * This is a function to make a super resolution run.
     */
    fun applySuperResolution(bitmap: Bitmap) {
        // The member references are bound to this model, so a reply goes to whichever callback is
        // stored when it arrives, not when the request was sent.
        val msg = messagePreparing.prepareSuperResolutionMessage(
            bitmap = bitmap,
            onResult = ::onResult,
            onError = ::onError,
            context = context
        )

        // When binder is null, the safe call drops the request silently and neither callback ever
        // fires.
        connection.binder?.send(msg)
    }

    fun getStatus() : AiStatus {
        return dataProvider.getModelStatus(UseCase.SUPER_RESOLUTION).status
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.SUPER_RESOLUTION).version
    }

    fun unbindFromService() {
        // Disposal happens only after unbinding, so states emitted while unbinding can still reach
        // onBindResult after this DISCONNECTED notice.
        superResolutionCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }
}
