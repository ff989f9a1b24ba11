package com.motorola.aiservices.sdk.contentfilter

import io.reactivex.rxjava3.disposables.Disposable

import android.content.Context
import android.content.pm.PackageManager
import android.os.RemoteException
import android.util.Log

import com.motorola.aiservices.controller.contentfilter.model.ContentFilterResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.contentfilter.callback.ContentFilterCallback
import com.motorola.aiservices.sdk.contentfilter.message.ContentFilterMessagePreparing
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

import java.io.IOException

/**
 * For internal use only
 * Model to handle content filter.
 * interacts with connection and message priparing and callbacks
 */
class ContentFilterModel @Throws(PackageManager.NameNotFoundException::class) constructor(private val context: Context) {
    private var connectObservable: Disposable? = null
    private var contentFilterCallback: ContentFilterCallback? = null
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = ContentFilterMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)

    /**
     * Results that arrive while no callback is set are dropped. Before bindToService there is
     * never a callback, and unbinding does not clear it.
     */
    private fun onResult(result: ContentFilterResult) {
        contentFilterCallback?.onContentFilterResult(result)
    }

    /**
     *   Receives errors from the service
     */
    private fun onError(error: ErrorInfo) {
        contentFilterCallback?.onContentFilterError(error)
    }

    /**
     * Binds to the service and registers the callback for bind state change.
     *
     * @param callback: ContentFilterCallback -  Returns bind state
     * @param dryRun: boolean - For internal use only
     * */
    fun bindToService(callback: ContentFilterCallback, dryRun: Boolean = false, bindFlagsOverride: Int? = null) {
        // The callback is stored before binding so that results from later classification requests
        // have somewhere to go.
        contentFilterCallback = callback
        connection.bindToService(UseCase.CONTENT_FILTER.intent, dryRun, bindFlagsOverride)
        connectObservable?.dispose()
        // Bind state changes reach the callback only through this subscription. Errors on the
        // state stream are only logged and never reach the callback.
        connectObservable = connection.state
            .subscribe(
                { state -> callback.onBindResult(state) },
                { error ->
                    Log.e(Logger.tag, "Exception on bind state update: ${error.message}")
                },
            )
    }

    /**
     * Revert binding to the service
     * */
    fun unbindFromService() {
        // The callback gets DISCONNECTED directly because the subscription is disposed right
        // below, so it stops relaying state changes.
        contentFilterCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    /**
     * Provides model status from provider
     * */
    @get:Throws(IOException::class)
    val status: AiStatus
        get() = dataProvider.getModelStatus(UseCase.CONTENT_FILTER).status

    /**
     * Provides model version from provider
     * */
    val version: String
        get() = dataProvider.getModelVersion(UseCase.CONTENT_FILTER).version

    /**
     * Run content filter classification via the service messenger
     * @param content: String - input text
     * @param chunkSize: Int - For internal use only.
     * */
    @Throws(RemoteException::class)
    fun runContentFilterClassification(content: String, chunkSize: Int) {
        // Each request gets its own reply handler, which holds the callbacks. If the binder is
        // null, the message is never sent and no result or error callback fires for it.
        messagePreparing.prepareContentFilterClassificationMessage(
            content = content,
            chunkSize = chunkSize,
            onResult = this::onResult,
            onError = this::onError,
            context
        ).let { message ->
            connection.binder?.send(message)
        }
    }
}
