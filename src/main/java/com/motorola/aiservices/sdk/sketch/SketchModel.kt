package com.motorola.aiservices.sdk.sketch

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.content.pm.PackageManager
import android.os.RemoteException
import android.util.Log
import com.motorola.aiservices.controller.sketch.model.SketchParams
import com.motorola.aiservices.controller.sketch.model.SketchResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import com.motorola.aiservices.sdk.sketch.callback.SketchCallback
import com.motorola.aiservices.sdk.sketch.message.SketchMessagePreparing
import java.io.IOException

/**
 * Creates a Model instance for use of sketch model.
 * @param context Android application context.
 */
class SketchModel @Throws(PackageManager.NameNotFoundException::class) constructor(private val context: Context) {

    /** Service connection for Sketch. */
    private val connection = AiServiceConnectionMessengerImpl(context)

    /** Message preparation for Sketch. */
    private val messagePreparing = SketchMessagePreparing()

    /** Data provider for model info. */
    private val dataProvider = AiServiceDataProvider(context)

    /** Listener for sketch events. */
    private var sketchCallback: SketchCallback? = null

    /** Subscription to the Sketch AiService connection state. */
    private var connectObservable: Disposable? = null

    /**
     * Sends the sketch params to the sketch service.
     * @param content The sketch params.
     */
    @Throws(RemoteException::class)
    fun applySketch(content: SketchParams) {

        // Prepare the message to send in a sketch request.
        val message = messagePreparing.prepareSketchMessage(
            content,
            ::onResult,
            ::onError,
            context
        )

        // When no binder is connected, the message is not sent and no result or error callback
        // fires.
        connection.binder?.send(message)
    }

    private fun onResult(result: SketchResult?) {
        // Results and errors are dropped until bindToService has set a callback.
        sketchCallback?.onSketchResult(result)
    }

    private fun onError(error: ErrorInfo?) {
        sketchCallback?.onSketchError(error)
    }


    /**
     * Binds to the available sketch service.
     * @param callback Listener for handling sketch events.
     * @param autoRetry Whether binding is retried automatically. Default value is false.
     * @param timeout The retry timeout. Default value is null.
     */
    fun bindToService(callback: SketchCallback, autoRetry: Boolean = false, timeout: Int? = null) {
        // Stored before binding starts so that replies to later requests reach this callback.
        sketchCallback = callback

        // Start binding the service with the Sketch intent.
        connection.bindToService(UseCase.SKETCH.intent, autoRetry, timeout)

        connectObservable?.dispose()
        // Each connection state is forwarded to this callback, and failures in the state stream
        // are only logged.
        connectObservable = connection.state.subscribe({
            callback.onSketchBindResult(it)
        }, { Log.e(Logger.tag, "Exception on bind state update: ${it.message}") })
    }

    /**
     * Unbinds from the Sketch service.
     */
    fun unbindFromService() {

        // Reports DISCONNECTED before unbinding, so the callback hears of it even when the state
        // subscription emits nothing more.
        sketchCallback?.onSketchBindResult(AIConnectionState.DISCONNECTED)

        // Starts unbinding the service.
        connection.unbindFromService()

        connectObservable?.dispose()
    }

    /**
     * Gets the Sketch model status.
     * @return The model status.
     * @throws IOException
     */
    @Throws(IOException::class)
    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.SKETCH).status
    }

    /**
     * Gets the model version.
     * @return The model version.
     */
    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.SKETCH).version
    }
}
