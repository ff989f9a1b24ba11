/*
 * Sends fashion style transfer requests to a bound AI service and routes every answer to one
 * caller-supplied callback. bindToService must run first: it stores the callback, starts binding
 * and forwards each connection state to the callback. Each request method builds a message whose
 * result and error handlers are this class's private methods, which unpack the result and call the
 * stored callback. Sends go through the connection's binder, so a request made while no binder
 * exists is not sent. unbindFromService reports DISCONNECTED, unbinds and stops the state
 * subscription.
 */
package com.motorola.aiservices.sdk.fashionstyletransfer

import io.reactivex.rxjava3.disposables.Disposable

import android.content.Context
import android.graphics.Bitmap
import android.os.DeadObjectException
import android.util.Log

import com.motorola.aiservices.controller.fashionstyletransfer.model.FashionStyleTransferParams
import com.motorola.aiservices.controller.fashionstyletransfer.model.FashionStyleTransferResult
import com.motorola.aiservices.sdk.R
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getState
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.fashionstyletransfer.callback.FashionStyleTransferCallback
import com.motorola.aiservices.sdk.fashionstyletransfer.message.FashionStyleTransferMessagePreparing
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

class FashionStyleTransferModel(private val context: Context) {
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = FashionStyleTransferMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)
    /**
     * Shared by all result and error handlers and replaced on each bind; while null, results are
     * dropped.
     */
    private var fashionStyleTransferCallback: FashionStyleTransferCallback? = null
    /**
     * Subscription to connection state updates, kept so it can be disposed on rebind or unbind.
     */
    private var connectObservable: Disposable? = null

    private fun onError(errorInfo: ErrorInfo) {
        fashionStyleTransferCallback?.onFashionStyleTransferError(errorInfo)
    }

    private fun onFindPatchesResult(result: FashionStyleTransferResult?) {
        fashionStyleTransferCallback?.onFindPatchesResult(result?.matList, result?.colorList)
    }

    private fun onApproachOilPaintingResult(result: FashionStyleTransferResult?) {
        fashionStyleTransferCallback?.onApproachOilPaintingResult(result?.mat)
    }

    private fun onApproachGenerativeResult(result: FashionStyleTransferResult?) {
        fashionStyleTransferCallback?.onApproachGenerativeResult(result?.mat)
    }

    private fun onApproachOpenCVResult(result: FashionStyleTransferResult?) {
        fashionStyleTransferCallback?.onApproachOpenCVResult(result?.mat)
    }

    /**
     * Picks one of three outcomes. A null matList reports progress; a null result also lands here
     * and reports null progress. A non-empty matList is delivered. An empty one becomes an
     * EXECUTION_FAILED error.
     */
    private fun onRunAllResult(result: FashionStyleTransferResult?) {
        // A result without images carries the progress as its first color entry
        if (result?.matList == null) {
            fashionStyleTransferCallback?.onProgressUpdated(
                result?.colorList?.get(
                    ONE.dec()
                )
            )
        } else if (result.matList.size >= 1) {
            fashionStyleTransferCallback?.onRunAllResult(result.matList)
        } else {
            fashionStyleTransferCallback?.onFashionStyleTransferError(
                ErrorInfo(ErrorCode.EXECUTION_FAILED, "Couldn't generate images based on the input.")
            )
        }
    }

    fun bindToService(
        callback: FashionStyleTransferCallback,
        retry: Boolean = false,
        timeoutMs: Int? = null
    ) {
        fashionStyleTransferCallback = callback

        connection.bindToService(UseCase.FASHION_STYLE_TRANSFER.intent, retry, timeoutMs)

        // Disposing the previous subscription first keeps repeated binds from leaving older
        // subscribers that still report to an earlier callback.
        connectObservable?.dispose()
        // Errors in the state stream are only logged and never reach the callback.
        connectObservable = connection.getState().subscribe(
            { connectionState: AIConnectionState ->
                callback.onBindResult(
                    connectionState
                )
            },
            { e ->
                Log.e(
                    Logger.tag,
                    "Exception on bind state update: " + e.message
                )
            }
        )
    }

    fun approachOilPainting(mat: Bitmap) {
        val message = messagePreparing.prepareApproachOilPaintingMessage(
            FashionStyleTransferParams(null, mat, null),
            ::onApproachOilPaintingResult,
            ::onError,
            context
        )
        // If no binder is set yet, the safe call skips the send and no callback fires for this
        // request.
        connection.binder?.send(message)
    }

    /**
     * The list is passed unchanged as the third params field, beside the image.
     */
    fun approachGenerative(mat: Bitmap, mutableList: MutableList<Int?>) {
        val message = messagePreparing.prepareApproachGenerativeMessage(
            FashionStyleTransferParams(null, mat, mutableList),
            ::onApproachGenerativeResult,
            ::onError,
            context
        )
        connection.binder?.send(message)
    }

    fun approachOpenCV(mat: Bitmap) {
        val message = messagePreparing.prepareApproachOpenCVMessage(
            FashionStyleTransferParams(null, mat, null),
            ::onApproachOpenCVResult,
            ::onError,
            context
        )
        connection.binder?.send(message)
    }

    fun unbindFromService() {
        // The callback is told directly because the state subscription is disposed right after and
        // may not report the disconnect.
        fashionStyleTransferCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    fun getStatus(): AiStatus {
        // The status comes from the data provider rather than the service connection.
        return dataProvider.getModelStatus(UseCase.FASHION_STYLE_TRANSFER).status
    }

    fun findPatches(content: Bitmap) {
        // Unlike the other requests, the image goes in the first params field and the second is
        // left null.
        val message = messagePreparing.prepareFindPatchesMessage(
            FashionStyleTransferParams(content, null, null),
            ::onFindPatchesResult,
            ::onError,
            context
        )
        connection.binder?.send(message)
    }

    fun runAll(
        bmp: Bitmap
    ) {
        val message = messagePreparing.prepareRunAllMessage(
            FashionStyleTransferParams(null, bmp, null),
            ::onRunAllResult,
            ::onError,
            context
        )
        // A DeadObjectException from the send is logged and turned into an UNKNOWN_ERROR reported
        // through the same error path as service errors.
        try {
            connection.binder?.send(message)
        } catch (e: DeadObjectException) {
            Log.e(Logger.tag, "DeadObjectException during message sending: " + e.message)
            onError(ErrorInfo(ErrorCode.UNKNOWN_ERROR, context.getString(R.string.unknown_error)))
        }
    }

    private companion object {
        /**
         * Used as ONE.dec(), which gives index 0, the first color entry.
         */
        const val ONE: Int = 1
    }
}
