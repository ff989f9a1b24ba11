/*
 * Client for the magic touch use case of ai-services. bindToService stores the callback, starts
 * the service binding and subscribes to connection state. applyMagicTouch packs the image, points
 * and strength into a message whose reply handler calls onResult or onError, and these forward to
 * the stored callback. Until bindToService has stored a callback, results and errors are silently
 * dropped. unbindFromService reports DISCONNECTED, releases the binding and ends the state
 * subscription.
 */
package com.motorola.aiservices.sdk.magictouch

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.RemoteException
import android.util.Log
import com.motorola.aiservices.controller.magictouch.model.MagicTouchParams
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getState
import com.motorola.aiservices.sdk.connection.getBinder
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.magictouch.callback.MagicTouchCallback
import com.motorola.aiservices.sdk.magictouch.message.MagicTouchMessagePreparing
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import io.reactivex.rxjava3.disposables.Disposable
import java.io.IOException

/**
 * Class that executes operations on ai-services
 *
 */
class MagicTouchModel @Throws(PackageManager.NameNotFoundException::class) constructor(
    private val context: Context
) {
    private val connection =
        AiServiceConnectionMessengerImpl(context)

    private val messagePreparing: MagicTouchMessagePreparing = MagicTouchMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)
    private var magicTouchCallback: MagicTouchCallback? = null
    private var connectObservable: Disposable? = null

    private fun onError(info: ErrorInfo?) {
        magicTouchCallback?.onMagicTouchError(info)
    }

    private fun onResult(result: Bitmap?) {
        magicTouchCallback?.onMagicTouchResult(result)
    }

    @Throws(RemoteException::class)
    fun applyMagicTouch(
        inputImage: Bitmap,
        pointsOfInterest: List<Pair<Float, Float>>,
        strength: Float = 0.3f,
    ) {
        val magicTouchParams = MagicTouchParams(inputImage, pointsOfInterest, strength)
        val message = messagePreparing.prepareMagicTouchMessage(magicTouchParams, this::onResult,
            this::onError, context)

        // If no binder is available, as before the binding completes, the message is not sent and
        // no callback fires.
        connection.getBinder()?.send(message)
    }

    fun bindToService(
        callback: MagicTouchCallback,
        rebind: Boolean = false,
        version: Int? = null
    ) {
        magicTouchCallback = callback
        connection.bindToService(UseCase.MAGIC_TOUCH.getIntent(), rebind, version)
        // Dropping the previous subscription keeps repeated binds from delivering each state
        // update more than once.
        connectObservable?.dispose()
        // subscribe to connection state updates (onNext, onError)
        connectObservable = connection.getState()
            .subscribe(
                {
                    callback.onMagicTouchBindResult(it)
                },
                {
                    // Errors in the state stream are only logged, and the callback is not told
                    // about them.
                    Log.e(Logger.tag, "Exception on bind state update: ${it.message}")
                }
            )

    }

    @Throws(IOException::class)
    fun getStatus() : AiStatus {
        // Reads the status through the data provider, and a failed read surfaces as IOException.
        return dataProvider.getModelStatus(UseCase.MAGIC_TOUCH).status
    }

    fun unbindFromService() {
        // Reported here directly because the state subscription is disposed just after the unbind.
        magicTouchCallback?.onMagicTouchBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        // dispose the state subscription
        connectObservable?.dispose()
    }
}
