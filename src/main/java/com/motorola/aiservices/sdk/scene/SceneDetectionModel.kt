/*
 * Binds to a scene detection service over a messenger connection, sends it bitmaps and relays the
 * replies to the callback given at bind time. bindToService stores that callback and follows the
 * connection state. applySceneDetection then builds a request whose reply handler routes the label
 * and confidence, or an error, back through onResult and onError. Version and status come from a
 * separate data provider.
 */
package com.motorola.aiservices.sdk.scene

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
import com.motorola.aiservices.sdk.scene.callback.SceneDetectionCallback
import com.motorola.aiservices.sdk.scene.message.SceneDetectionMessagePreparing

class SceneDetectionModel(private val context: Context) {
    private var sceneCallback: SceneDetectionCallback? = null
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = SceneDetectionMessagePreparing()
    /**
     * Holds the connection state subscription so that a later bind or an unbind can dispose of it.
     */
    private var connectObservable: Disposable? = null
    private val dataProvider = AiServiceDataProvider(context)

    /**
     * onError and onResult read sceneCallback when the reply arrives, so replies go to the
     * callback from the latest bind, or are dropped if none was set.
     */
    private fun onError(detectionError: ErrorInfo?) {
        sceneCallback?.onSceneDetectionError(detectionError)
    }

    private fun onResult(sceneLabel: String?, sceneConfidence: Float?) {
        sceneCallback?.onSceneDetectionResult(sceneLabel, sceneConfidence)
    }

    fun applySceneDetection(image: Bitmap) {
        val requestMsg = messagePreparing.prepareSceneDetectionMessage(image,  { sceneLabel, sceneConfidence -> onResult(sceneLabel, sceneConfidence) }, { detectionError -> onError(detectionError) }, context)
        // If binder is still null because the service is not bound yet, the message is not sent
        // and neither callback fires.
        connection.binder?.send(requestMsg)
    }

    fun bindToService(callback: SceneDetectionCallback, onlyOnce: Boolean = false, maxWaitTime: Int? = null) {
        sceneCallback = callback

        connection.bindToService(UseCase.SCENE_DETECTION.intent, onlyOnce, maxWaitTime)

        // Disposing the earlier subscription first stops repeated binds from reporting each state
        // change to several callbacks.
        connectObservable?.dispose()
        connectObservable = connection.state.subscribe(
            { state -> callback.onBindResult(state) }, // Explicit onNext lambda
            { e -> Log.e(Logger.tag, "Exception on bind state update: ${e.message}") }
        )
    }

    fun getVersion(): String = dataProvider.getModelVersion(UseCase.SCENE_DETECTION).version
    fun getStatus(): AiStatus = dataProvider.getModelStatus(UseCase.SCENE_DETECTION).status

    fun unbindFromService() {
        // DISCONNECTED is reported directly here, before the connection is unbound and the state
        // subscription is disposed.
        sceneCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }
}
