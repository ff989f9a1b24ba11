/*
 * Runs image segmentation through a bound AI service and reports back through a single
 * SegmentationCallback. bindToService stores the callback and subscribes it to connection state
 * updates. The apply methods then send a bitmap request over the binder, and replies arrive at
 * onResult or onError, which forward to that stored callback. Binding must come before any apply
 * call, because a request made while getBinder() yields null is silently skipped. The status
 * getters ask the data provider about model readiness and do not depend on the connection.
 */
package com.motorola.aiservices.sdk.segmentation

import io.reactivex.rxjava3.disposables.Disposable

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.motorola.aiservices.controller.segmentation.model.SegmentationUseCase
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getBinder
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import com.motorola.aiservices.sdk.segmentation.callback.SegmentationCallback
import com.motorola.aiservices.sdk.segmentation.message.SegmentationMessagePreparing

class SegmentationModel(private val context: Context) {
    /**
     * Set by bindToService and read by onResult and onError; while it is null, results and errors
     * are dropped.
     */
    private var segmentationCallback: SegmentationCallback? = null

    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = SegmentationMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)

    private var connectObservable: Disposable? = null

    /**
     * The segmented bitmap is not returned here; it arrives later through onResult, or a failure
     * through onError.
     */
    fun applySkySegmentation(content: Bitmap) {
        val message = messagePreparing.prepareSegmentationMessage(
            SegmentationUseCase.SKY_SEGMENTATION,
            content,
            ::onResult,
            ::onError,
            context
        )
        // Safe call: with no binder the message is never sent and the callback hears nothing.
        connection.getBinder()?.send(message)
    }

    fun applyBackgroundSegmentation(content: Bitmap) {
        val message = messagePreparing.prepareSegmentationMessage(
            SegmentationUseCase.BACKGROUND_SEGMENTATION,
            content,
            ::onResult,
            ::onError,
            context
        )
        connection.getBinder()?.send(message)
    }

    /**
     * The callback is stored before binding so that replies and state updates have somewhere to
     * go.
     */
    fun bindToService(callback: SegmentationCallback, useThread: Boolean = false, timeout: Int? = null) {
        segmentationCallback = callback
        connection.bindToService(UseCase.SKY_SEGMENTATION.getIntent(), useThread, timeout)
        // Disposing the earlier subscription first stops a repeated bind from also forwarding
        // states to the previous callback.
        connectObservable?.dispose()
        // Forward connection state updates to the callback and log stream errors
        connectObservable = connection.state.subscribe(
            { callback.onBindResult(it) },
            { Log.e(Logger.tag, "Exception on bind state update: ${it.message}") }
        )
    }

    fun unbindFromService() {
        // DISCONNECTED is reported directly because the state subscription is disposed just below
        // and would not forward later updates.
        segmentationCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    fun getSkySegmentationStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.SKY_SEGMENTATION).status
    }

    fun getBackgroundSegmentationStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.BACKGROUND_SEGMENTATION).status
    }

    /**
     * A null result is passed through unchanged.
     */
    private fun onResult(result: Bitmap?) {
        segmentationCallback?.onSegmentationResult(result)
    }

    private fun onError(errorInfo: ErrorInfo) {
        segmentationCallback?.onSegmentationError(errorInfo)
    }
}
