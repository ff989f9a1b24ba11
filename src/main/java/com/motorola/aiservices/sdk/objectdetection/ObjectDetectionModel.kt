package com.motorola.aiservices.sdk.objectdetection

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.util.Log
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.objectdetection.callback.ObjectDetectionCallback
import com.motorola.aiservices.sdk.objectdetection.message.ObjectDetectionMessagePreparing
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

class ObjectDetectionModel(private val context: Context) {
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = ObjectDetectionMessagePreparing()
    private var objectDetectionCallback: ObjectDetectionCallback? = null
    private val dataProvider = AiServiceDataProvider(context)

    /**
     * Object detection api status
     * See [AiStatus]
     */
    val status: AiStatus
        get() = dataProvider.getModelStatus(UseCase.OBJECT_DETECTION).status

    /**
     * Object detection api version
     * See [com.motorola.aiservices.sdk.model.ModelVersion]
     */
    val version: String
        get() = dataProvider.getModelVersion(UseCase.OBJECT_DETECTION).version

    /**
     * Object detection connect observable, used for canceling
     */
    private var connectObservable: Disposable? = null

    /**
     * Results and errors go to the callback from the latest bindToService. Before any bind they
     * are dropped.
     */
    private fun onError(info: ErrorInfo) {
        objectDetectionCallback?.onObjectDetectionError(info)
    }

    private fun onResult(list: List<Rect>?) {
        objectDetectionCallback?.onObjectDetectionResult(list)
    }

    fun applyObjectDetection(content: Bitmap) {
        messagePreparing.prepareObjectDetectionMessage(
            content,
            ::onResult,
            ::onError,
            context
        ).also {
            // If the service is not bound yet, the binder is null and the request is dropped
            // without any error callback.
            connection.binder?.send(it)
        }
    }

    /**
     * Bind to the object detection service
     * @param callback The callback to be invoked when bind status changes
     * @param useRemote Passed on to the connection when binding, false by default
     * @param clientId Passed on to the connection when binding, null by default
     */
    fun bindToService(
      callback: ObjectDetectionCallback,
      useRemote: Boolean = false,
      clientId: Int? = null
    ) {
        // The callback is stored before binding, so replies that come in early still reach it.
        objectDetectionCallback = callback
        connection.bindToService(UseCase.OBJECT_DETECTION.intent, useRemote, clientId)
        connectObservable?.dispose()
        connectObservable =
          connection.state.subscribe(
            { state ->
                callback.onObjectDetectionBindResult(state)
            },
            { exception ->
                Log.e(Logger.tag, "Exception on bind state update: ${exception.message}")
            }
          )
    }

    /**
     * Unbind from the object detection service
     */
    fun unbindFromService() {
        // DISCONNECTED is reported before the unbind itself. The callback is kept, so any late
        // replies are still delivered to it.
        objectDetectionCallback?.onObjectDetectionBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        // Cancels the bind-state subscription after unbinding, so later state changes are not
        // reported.
        connectObservable?.dispose()
    }
}
