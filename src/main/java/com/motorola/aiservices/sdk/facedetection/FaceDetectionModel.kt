/*
 * Client for the face detection service. bindToService stores the callback, binds with the face
 * detection intent and forwards connection state changes. applyFaceDetection then sends a bitmap
 * request whose reply handler routes results and errors back through that stored callback. The
 * callback and the state subscription are shared across calls, so bindToService must come first or
 * results are dropped. unbindFromService reports DISCONNECTED before unbinding and releases the
 * subscription, while status and version are read from the data provider for the same use case.
 */
package com.motorola.aiservices.sdk.facedetection

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.facedetection.callback.FaceDetectionCallback
import com.motorola.aiservices.sdk.facedetection.message.FaceDetectionMessagePreparing
import com.motorola.aiservices.sdk.facedetection.model.MlFaceDetectionResult
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

class FaceDetectionModel(
    private val context: Context
) {

    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = FaceDetectionMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)

    /**
     * Null until bindToService runs; onResult and onError drop replies while it is null.
     */
    private var faceDetectionCallback: FaceDetectionCallback? = null
    private var connectObservable : Disposable? = null

    private fun onResult(result: MlFaceDetectionResult) { faceDetectionCallback?.onFaceDetectionResult(result = result) }

    private fun onError(errorInfo: ErrorInfo?) { faceDetectionCallback?.onFaceDetectionError(errorInfo = errorInfo) }

    fun applyFaceDetection(param: Bitmap) {
        val faceDetectionMessage = messagePreparing.prepareMessage(param, onResult = this::onResult, onError = this::onError, context)
        // If the connection has no binder yet, the message is not sent and neither callback fires.
        connection.binder?.send(faceDetectionMessage)
    }

    fun bindToService(callback: FaceDetectionCallback) {
        faceDetectionCallback = callback
        connection.bindToService(UseCase.FACE_DETECTION.intent)
        // Disposing the earlier subscription keeps repeated binds from forwarding each state more
        // than once.
        connectObservable?.dispose()
        // Subscribe to connection state updates and forward them to the callback
        connectObservable = connection.state.subscribe(
            { connectionState ->
                callback.onBindResult(connectionState = connectionState)
            },
            { throwable ->
                Log.e(Logger.tag, "Exception on bind state update: ${throwable.message}")
            }
        )
    }

    fun getStatus(): AiStatus = dataProvider.getModelStatus(UseCase.FACE_DETECTION).status

    fun getVersion(): String = dataProvider.getModelVersion(UseCase.FACE_DETECTION).version

    fun unbindFromService() {
        faceDetectionCallback?.onBindResult(connectionState = AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        // Release the connection state subscription
        connectObservable?.dispose()
    }
}
