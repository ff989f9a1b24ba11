/*
 * Exposes the shape-recognition use case of the AI service with the same bind, send and reply flow
 * as the shadow-removal model. bindToService stores the callback and forwards connection states to
 * it. applyShapeRecognition sends the params over the bound messenger, and replies come back
 * through onResult or onError. Unlike the shadow-removal model, it keeps no context after
 * construction. Its result handler takes a non-null result and passes the callback a new
 * ShapeRecognitionResult built from the received type and lines.
 */
package com.motorola.aiservices.sdk.shaperecognition

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.util.Log
import com.motorola.aiservices.controller.shaperecognition.model.ShapeRecognitionParams
import com.motorola.aiservices.controller.shaperecognition.model.ShapeRecognitionResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import com.motorola.aiservices.sdk.shaperecognition.callback.ShapeRecognitionCallback
import com.motorola.aiservices.sdk.shaperecognition.message.ShapeRecognitionMessagePreparing

class ShapeRecognitionModel(context: Context) {

    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing =
        ShapeRecognitionMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)
    /**
     * Shared by the bind, result, error and unbind paths. It is null until bindToService runs, so
     * nothing is delivered before then.
     */
    private var shapeRecognitionCallback: ShapeRecognitionCallback? = null
    private var connectObservable: Disposable? = null

    fun bindToService(
        callback: ShapeRecognitionCallback,
        forceBind: Boolean = false,
        bindFlag: Int? = null
    ) {
        this.shapeRecognitionCallback = callback
        connection.bindToService(UseCase.SHAPE_RECOGNITION.getIntent(), forceBind, bindFlag)
        // Dropping the old subscription first keeps a second bind from sending each state to both
        // the old and the new callback.
        connectObservable?.dispose()
        connectObservable = connection.state.subscribe(
            { callback.onBindResult(it) },
            { Log.e(Logger.tag, "Exception on bind state update: ${it.message}") }
        )
    }

    fun unbindFromService() {
        // DISCONNECTED is sent straight to the callback instead of waiting on the state stream,
        // which is disposed right after the unbind.
        shapeRecognitionCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    fun applyShapeRecognition(params: ShapeRecognitionParams) {
        // If binder is null the safe call skips send, so the params are discarded and no reply
        // callback fires.
        connection.binder?.send(
            messagePreparing.prepareShapeRecognitionMessage(
                params,
                ::onResult,
                ::onError
            )
        )
    }

    private fun onResult(shapeRecognitionResult: ShapeRecognitionResult) {
        // The callback receives a new ShapeRecognitionResult with the same type and lines, not the
        // instance handed in by the reply path.
        shapeRecognitionCallback?.onShapeRecognitionResult(
            ShapeRecognitionResult(
                shapeRecognitionResult.type,
                shapeRecognitionResult.lines
            )
        )
    }

    private fun onError(errorInfo: ErrorInfo?) {
        shapeRecognitionCallback?.onShapeRecognitionError(errorInfo)
    }

    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.SHAPE_RECOGNITION).status
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.SHAPE_RECOGNITION).version
    }
}
