/*
 * Client facade for the AI zoom use case. bindToService stores the callback, starts the connection
 * and relays each connection state to that callback. applyAiZoom sends a bitmap request through
 * the connection's binder, and replies come back through onResult and onError to the stored
 * callback. Nothing is sent until the connection exposes a binder. Status and version are read
 * through AiServiceDataProvider.
 */
package com.motorola.aiservices.sdk.aizoom

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.util.Log
import com.motorola.aiservices.sdk.aizoom.callback.AiZoomCallback
import com.motorola.aiservices.sdk.aizoom.data.AiZoomArtifactRisk
import com.motorola.aiservices.sdk.aizoom.data.AiZoomFramesNumber
import com.motorola.aiservices.sdk.aizoom.message.AiZoomMessagePreparing
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import java.util.ArrayList

class AiZoomModel(
    private val context: Context,
) {
    private val connection = AiServiceConnectionMessengerImpl(context)
    private var connectObservable: Disposable? = null
    private var aiZoomCallback: AiZoomCallback? = null
    private val messagePreparing = AiZoomMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)

    fun bindToService(
        callback: AiZoomCallback,
        restartIfBound: Boolean = false,
        appIdOverride: Int? = null,
    ) {
        this.aiZoomCallback = callback
        connection.bindToService(
            UseCase.AI_ZOOM.intent,
            restartIfBound,
            appIdOverride,
        )
        // Disposing the earlier subscription keeps repeated binds from also delivering state
        // updates to a previous callback.
        connectObservable?.dispose()
        connectObservable =
            connection.state.subscribe(
                { callback.onBindResult(it) },
                { exception: Throwable ->
                    Log.e(Logger.tag, "Exception on bind state update: ${exception.message}")
                },
            )
    }

    fun unbindFromService() {
        // The callback hears DISCONNECTED directly, before unbinding and before the subscription
        // is disposed.
        aiZoomCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    fun applyAiZoom(image: Bitmap, frames: AiZoomFramesNumber) {
        val message: Message = messagePreparing.prepareMessage(
            image = image,
            framesNumber = frames.number,
            onResult = ::onResult,
            onError = ::onError,
            context = context,
        )
        // When binder is null, for example before binding, nothing is sent and neither onResult
        // nor onError is invoked.
        connection.binder?.send(message)
    }

    /**
     * Replies go to whichever callback is stored when they arrive, so a later bind with a new
     * callback receives replies to earlier requests.
     */
    private fun onResult(frames: ArrayList<Uri>, artifactRisk: AiZoomArtifactRisk) {
        aiZoomCallback?.onAiZoomResult(frames, artifactRisk)
    }

    private fun onError(errorInfo: ErrorInfo?) {
        aiZoomCallback?.onAiZoomError(errorInfo)
    }

    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.AI_ZOOM).status
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.AI_ZOOM).version
    }
}
