/*
 * Client for an image quality scoring service reached through a messenger connection.
 * bindToService stores the callback, starts binding for the IMAGE_QUALITY use case and forwards
 * each connection state to that callback. performImageQualityScore then sends a bitmap request
 * whose reply comes back through onResult or onError to the stored callback. Status and version
 * are read separately from a data provider, and unbindFromService reports DISCONNECTED and tears
 * the binding down.
 */
package com.motorola.aiservices.sdk.imagequality

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getBinder
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.imagequality.callback.ImageQualityCallback
import com.motorola.aiservices.sdk.imagequality.message.ImageQualityMessagePreparing
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

class ImageQualityModel(private val context: Context) {
    private var connectObservable: Disposable? = null
    /**
     * Read when a reply arrives, not when the request is sent, so a reply goes to whichever
     * callback the latest bindToService stored; before any bind it is null and replies are
     * dropped.
     */
    private var imageQualityCallback: ImageQualityCallback? = null
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = ImageQualityMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)

    private fun onResult(result: Float?) {
        imageQualityCallback?.onImageQualityResult(result)
    }

    private fun onError(errorInfo: ErrorInfo?) {
        imageQualityCallback?.onImageQualityError(errorInfo)
    }

    fun bindToService(
        callback: ImageQualityCallback,
        localOnly: Boolean = false,
        imageQualityRequestedVersion: Int? = null,
    ) {
        imageQualityCallback = callback
        connection.bindToService(UseCase.IMAGE_QUALITY.intent, localOnly, imageQualityRequestedVersion)
        // Disposes the subscription from an earlier bind so that repeated binds do not deliver
        // each state change twice.
        connectObservable?.dispose()
        connectObservable =
            connection.state.subscribe(
                { state ->
                    callback.onBindResult(state)
                },
                { exception ->
                    Log.e(Logger.tag, "Exception on bind state update: ${exception.message}")
                }
            )
    }

    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.IMAGE_QUALITY).status
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.IMAGE_QUALITY).version
    }

    fun performImageQualityScore(content: Bitmap) {
        val msg = messagePreparing.prepareImageQualityMessage(
            content,
            ::onResult,
            ::onError,
            context
        )
        // If getBinder() returns null, the message is not sent and neither callback fires.
        connection.getBinder()?.send(msg)
    }

    fun unbindFromService() {
        // The callback gets DISCONNECTED directly, before the connection is unbound and the state
        // subscription disposed.
        imageQualityCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

}
