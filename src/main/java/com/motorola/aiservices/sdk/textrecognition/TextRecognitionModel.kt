/*
 * Gives clients access to a text recognition service that runs in another process. The constructor
 * creates the connection, the message builder and the data provider. bindToService stores the
 * callback, starts binding and forwards connection states. applyTextRecognition sends a request
 * whose reply handler calls onResult or onError, and both forward to that stored callback. Status
 * and version are read through the data provider, not through the binding, so bindToService should
 * come before applyTextRecognition but not before getStatus or getVersion.
 */
package com.motorola.aiservices.sdk.textrecognition

import io.reactivex.rxjava3.disposables.Disposable

import android.content.Context
import android.content.pm.PackageManager
import android.os.RemoteException
import android.util.Log

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getState
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import com.motorola.aiservices.sdk.textrecognition.callback.TextRecognitionCallback
import com.motorola.aiservices.sdk.textrecognition.message.TextRecognitionMessagePreparing
import com.motorola.aiservices.sdk.textrecognition.model.TextRecognitionParams
import com.motorola.aiservices.sdk.textrecognition.model.TextRecognitionResult

import java.io.IOException

/**
 * A class that implements Text recognition model from system
 */
public class TextRecognitionModel @Throws(PackageManager.NameNotFoundException::class) constructor(
    private val context: Context
) {
    private lateinit var connection: AiServiceConnectionMessengerImpl
    private lateinit var messagePreparing: TextRecognitionMessagePreparing
    /**
     * Stays null until bindToService, so results or errors that arrive before then are dropped by
     * the safe calls in onResult and onError.
     */
    private var textRecognitionCallback: TextRecognitionCallback? = null
    private lateinit var dataProvider: AiServiceDataProvider
    /**
     * Holds the current subscription to connection-state updates so it can be disposed on rebind
     * and on unbind.
     */
    private var connectObservable: Disposable? = null

    init {
        initTextRecognitionModel()
    }

    /**
     * Runs from init, so every lateinit field is set before any public method can use it.
     */
    private fun initTextRecognitionModel() {
        connection = AiServiceConnectionMessengerImpl(context)
        messagePreparing = TextRecognitionMessagePreparing()
        dataProvider = AiServiceDataProvider(context)
    }

    private fun onResult(result: TextRecognitionResult) {
        textRecognitionCallback?.onTextRecognitionResult(result)
    }

    private fun onError(errorInfo: ErrorInfo?) {
        textRecognitionCallback?.onTextRecognitionError(errorInfo)
    }

    /**
     * Args:
     *      params - Text recognition parameters to perform
     *
     * The result is delivered to the callback passed to bindToService.
     */
    @Throws(RemoteException::class)
    fun applyTextRecognition(params: TextRecognitionParams) {
        val textRecognitionMsg =
            messagePreparing.prepareMessage(params, ::onResult, ::onError, context)
        // If the service is not bound yet, binder is null and nothing is sent, and no error
        // reaches the callback.
        connection.binder?.send(textRecognitionMsg)
    }

    /**
     * Initialize binding to the System Service
     *
     * Args:
     *      callback - a text recognition callback listener that's used for callback with Text recognition results
     */
    fun bindToService(callback: TextRecognitionCallback) {
        this.textRecognitionCallback = callback
        connection.bindToService(UseCase.TEXT_RECOGNITION.getIntent())
        // Disposing the earlier subscription first stops a repeat bind from sending states to an
        // old callback as well as the new one.
        connectObservable?.dispose()
        // Errors in the state stream are only logged and never reach the callback.
        connectObservable = connection.getState().subscribe(
            callback::onBindResult,
            { e: Throwable ->
                Log.e(
                    Logger.tag,
                    "Exception on bind state update: ${e.message}"
                )
            }
        )
    }

    /**
     * @return AI status for Text recognition model
     */
    @Throws(IOException::class)
    fun getStatus(): AiStatus {
        // Queries the data provider for the TEXT_RECOGNITION use case and returns only the status
        // part of its answer.
        return dataProvider.getModelStatus(UseCase.TEXT_RECOGNITION).status
    }

    /**
     * @return Text recognition model version
     */
    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.TEXT_RECOGNITION).version
    }

    /**
     * Unbinds from the System Service
     */
    fun unbindFromService() {
        // DISCONNECTED is reported directly before unbinding, and the callback reference stays set
        // afterwards.
        textRecognitionCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }
}
