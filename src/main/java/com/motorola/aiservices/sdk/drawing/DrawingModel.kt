/*
 * Lets a client classify a drawn Bitmap through a bound AI service and receive results on a
 * DrawingClassificationCallback. bindToService stores the callback, binds with the drawing use
 * case's intent and forwards each connection state to that callback. applyDrawClassification then
 * sends a prepared message over the current binder, and results or errors return through onResult
 * and onError. unbindFromService reports DISCONNECTED, unbinds and disposes the state
 * subscription, while status and version queries go to a separate data provider.
 */
package com.motorola.aiservices.sdk.drawing

import io.reactivex.rxjava3.disposables.Disposable

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getState
import com.motorola.aiservices.sdk.connection.getBinder
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.drawing.callback.DrawingClassificationCallback
import com.motorola.aiservices.sdk.drawing.message.DrawingMessagePreparing
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

class DrawingModel(
    private val context: Context,
) {
    private val connection: AiServiceConnectionMessengerImpl = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing: DrawingMessagePreparing = DrawingMessagePreparing()
    private val dataProvider: AiServiceDataProvider = AiServiceDataProvider(context)
    private var drawingCallback: DrawingClassificationCallback? = null
    private var connectObservable: Disposable?= null
    private fun onResult(labels :List<String>?){
        // Only the first label is passed on, so an empty or null list gives the callback null.
        drawingCallback?.onDrawingClassificationResult(labels?.firstOrNull())
    }
    private fun onError(errorInfo : ErrorInfo?){
        drawingCallback?.onDrawingError(errorInfo)
    }
    fun applyDrawClassification(image: Bitmap) {
        // When getBinder() yields null, the message is dropped with no callback, so this should
        // run only after a connected bind state.
        messagePreparing.prepareMessage(image, ::onResult, ::onError, context).let { message ->
            connection.getBinder()?.send(message)
        }
    }

    fun bindToService(callback: DrawingClassificationCallback, withReference: Boolean = false, sharedClientTime: Int? = null) {
        drawingCallback = callback
        connection.bindToService(UseCase.DRAWING_CLASSIFICATION.getIntent(), withReference, sharedClientTime)
        // Disposing the earlier subscription keeps a rebind from leaving an older subscription
        // reporting states as well.
        connectObservable?.dispose()
        connectObservable = connection.getState().subscribe(
            { state -> callback.onBindResult(state) },
            { t -> Log.e(Logger.tag, "Exception on bind state update: ${t.message}") }
        )
    }

    fun unbindFromService() {
        // The callback hears DISCONNECTED directly, before unbinding, and stays stored afterwards.
        drawingCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    /**
     * This method is used to check if AI model is ready to be use.
     */
    fun getStatus(): AiStatus = dataProvider.getModelStatus(UseCase.DRAWING_CLASSIFICATION).status

    /**
     * This method is used to get the version of AI model.
     */
    fun getVersion(): String = dataProvider.getModelVersion(UseCase.DRAWING_CLASSIFICATION).version
}
