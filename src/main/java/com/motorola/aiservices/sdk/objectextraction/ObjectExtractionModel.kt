/*
 * Client entry point for object extraction. bindToService stores the callback, starts the binding
 * and forwards each connection state to it. applyObjectExtraction then sends requests whose
 * replies come back through that same stored callback. Status and version come from a separate
 * data provider and do not depend on the binding. unbindFromService reports DISCONNECTED, unbinds
 * and stops listening for state changes.
 */
package com.motorola.aiservices.sdk.objectextraction

import io.reactivex.rxjava3.disposables.Disposable

import android.content.Context
import android.content.pm.PackageManager
import android.os.RemoteException
import android.util.Log

import com.motorola.aiservices.controller.objectextraction.model.ObjectExtractionParams
import com.motorola.aiservices.controller.objectextraction.model.ObjectExtractionResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.objectextraction.callback.ObjectExtractionCallback
import com.motorola.aiservices.sdk.objectextraction.message.ObjectExtractionMessagePreparing
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

import java.io.IOException

class ObjectExtractionModel @Throws(PackageManager.NameNotFoundException::class) constructor(
    private val context: Context,
    ) {

    private val connection = AiServiceConnectionMessengerImpl(context)

    /**
     * Set only by bindToService. Until then, results, errors and disconnect notices are dropped
     * without effect.
     */
    private var objectExtractionCallback: ObjectExtractionCallback? = null
    private var connectObservable: Disposable? = null
    private val messagePreparing: ObjectExtractionMessagePreparing =
        ObjectExtractionMessagePreparing()

    private val dataProvider = AiServiceDataProvider(context)

    private fun onError(error: ErrorInfo) {
        objectExtractionCallback?.onObjectExtractionError(error)
    }

    private fun onResult(result: ObjectExtractionResult?) {
        objectExtractionCallback?.onObjectExtractionResult(result)
    }

    @Throws(RemoteException::class)
    fun applyObjectExtraction(content: ObjectExtractionParams) {
        // Each request gets its own reply handler that is bound to this model's onResult and
        // onError. Those methods read the callback field only when a reply arrives. So if
        // bindToService is later called with a new callback, that callback also receives replies
        // to earlier requests.
        val message = messagePreparing.prepareObjectExtractionMessage(
            content = content,
            onResult = ::onResult,
            onError = ::onError,
            context = context
        )
        // When the connection has no binder, the message is skipped and neither callback is
        // invoked.
        connection.binder?.send(message)
    }

    /**
     * Binds to the service and notifies client asynchronously through the callback about the
     * connection status changes.
     */
    fun bindToService(
        callback: ObjectExtractionCallback,
        isService: Boolean = false,
        msgId: Int? = null
    ) {
        this.objectExtractionCallback = callback
        connection.bindToService(UseCase.OBJECT_EXTRACTION.intent, isService, msgId)

        // The previous subscription is disposed first. Otherwise repeated binds would deliver each
        // state more than once, including to an old callback.
        connectObservable?.dispose()
        connectObservable = connection.state.subscribe(
            { state ->
                callback.onObjectExtractionBindResult(state)
            },
            { ex ->
                Log.e(Logger.tag, "Exception on bind state update: ${ex.message}")
            },
        )
    }

    @Throws(IOException::class)
    fun getStatus(): AiStatus = dataProvider.getModelStatus(UseCase.OBJECT_EXTRACTION).status

    fun getVersion(): String = dataProvider.getModelVersion(UseCase.OBJECT_EXTRACTION).version

    fun unbindFromService() {
        // The callback is told DISCONNECTED directly, before unbinding. The callback field itself
        // is kept, so replies still reach it.
        objectExtractionCallback?.onObjectExtractionBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

}
