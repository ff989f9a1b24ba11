/*
 * Client entry point for handwritten math recognition. bindToService must come first: it stores
 * the callback, binds to the use case's intent and subscribes the callback to connection state.
 * applyHandwritingRecognition then sends a message whose reply comes back through the private
 * onResult and onError into that stored callback. Status and version are read through the data
 * provider, not the connection.
 */
package com.motorola.aiservices.sdk.handwritingmath

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.util.Log
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getState
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handwritingmath.callback.HandwritingMathCallback
import com.motorola.aiservices.sdk.handwritingmath.message.HandwritingMathMessagePreparing
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

class HandwritingMathModel(
    private val context: Context,
) {
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val dataProvider = AiServiceDataProvider(context)
    private val messagePreparing = HandwritingMathMessagePreparing()
    private var connectObservable: Disposable? = null

    private var handwritingCallback: HandwritingMathCallback? = null

    fun bindToService(
        callback: HandwritingMathCallback,
        auto: Boolean = false,
        token: Int? = null,
    ) {
        handwritingCallback = callback
        connection.bindToService(UseCase.HANDWRITING_MATH.intent, auto, token)
        // Disposing the previous subscription stops a repeated bind from sending state updates to
        // an old callback as well.
        connectObservable?.dispose()
        connectObservable = connection.getState().subscribe(
            { callback.onBindResult(it) },
            { Log.e(Logger.tag, "Exception on bind state update: ${it.message}") },
        )
    }

    fun applyHandwritingRecognition(segments: ArrayList<ArrayList<Float>>) {
        // Before a binder exists, the safe call skips the send, so the request is dropped and no
        // callback fires.
        connection.binder?.send(messagePreparing.prepareHandwritingMessage(segments, ::onResult, ::onError, context))
    }

    fun getStatus(): AiStatus =
        dataProvider.getModelStatus(UseCase.HANDWRITING_MATH).status

    fun getVersion(): String =
        dataProvider.getModelVersion(UseCase.HANDWRITING_MATH).version

    fun unbindFromService() {
        // The callback is told DISCONNECTED here directly, because the state subscription is
        // disposed two lines below.
        handwritingCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    private fun onError(error: ErrorInfo?) {
        handwritingCallback?.onHandwritingMathError(error)
    }

    private fun onResult(result: String?) {
        handwritingCallback?.onHandwritingMathResult(result)
    }
}
