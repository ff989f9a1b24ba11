/*
 * Client for the blur use case. It binds to the AI service over a messenger connection and
 * forwards connection-state changes to a BlurCallback. Blur requests are sent as messages whose
 * replies come back through onResult and onError into that same callback. bindToService must run
 * first, because it stores the callback and starts the connection that applyBlurEffect takes its
 * binder from. getVersion and getStatus query the data provider and do not use the binding.
 */
package com.motorola.aiservices.sdk.blur

import io.reactivex.rxjava3.disposables.Disposable

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.util.Log
import android.os.RemoteException

import com.motorola.aiservices.sdk.blur.callback.BlurCallback
import com.motorola.aiservices.sdk.blur.message.BlurMessagePreparing
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getBinder
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

import java.io.IOException

class BlurModel @Throws(PackageManager.NameNotFoundException::class) constructor(
    private val context: Context,
) {
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = BlurMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)
    private var connectObservable: Disposable? = null
    /**
     * The bind path and the reply path share this field. Replies are delivered to whatever
     * callback is stored when they arrive, so a later bindToService redirects replies to requests
     * that are still pending.
     */
    private var blurCallback: BlurCallback? = null

    fun bindToService(callback: BlurCallback, singleBind: Boolean = false, serviceVersion: Int? = null) {
        blurCallback = callback
        connection.bindToService(UseCase.BLUR.getIntent(), singleBind, serviceVersion)

        // Disposing the previous subscription keeps repeated binds from leaving an extra state
        // subscriber that keeps calling an older callback.
        connectObservable?.dispose()
        // Stored so unbindFromService can call dispose() on it.
        connectObservable = connection.state.subscribe(
            {
                callback.onBindResult(it)
            },
            {
                // State-stream errors are only logged; the callback is not told about them.
                Log.e(Logger.tag, "Exception on bind state update: ${it.message}")
            }
        )
    }

    @Throws(RemoteException::class)
    fun applyBlurEffect(image: Bitmap, radius: Float) {
        // Passing member references instead of the caller's callback sends results through
        // blurCallback as it stands at reply time.
        val message = messagePreparing.prepareBlurEffectMessage(image,radius, ::onResult, ::onError,context)
        // When getBinder() returns null, nothing is sent and no result or error callback ever
        // fires for this request.
        connection.getBinder()?.send(message)
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.BLUR).version
    }

    @Throws(IOException::class)
    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.BLUR).status
    }

    fun unbindFromService() {
        // DISCONNECTED is reported directly. The state subscription is disposed only after
        // unbindFromService, so it stays live while the unbind runs.
        blurCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    /**
     * A null image is forwarded as-is to onBlurResult.
     */
    private fun onResult(image: Bitmap?) {
        blurCallback?.onBlurResult(image)
    }

    private fun onError(errorInfo: ErrorInfo?) {
        blurCallback?.onBlurError(errorInfo)
    }
}
