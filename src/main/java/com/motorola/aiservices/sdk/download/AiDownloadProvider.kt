package com.motorola.aiservices.sdk.download

import android.content.Context
import android.os.Messenger
import android.os.RemoteException
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AIServiceConnection
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.download.callback.AiDownloadCallback
import com.motorola.aiservices.sdk.download.connection.DownloadResponseHandler
import com.motorola.aiservices.sdk.download.message.DownloadMessagePreparing
import com.motorola.aiservices.sdk.download.model.AiDownloadResponse
import com.motorola.aiservices.sdk.download.model.AiDownloadStatus
import com.motorola.aiservices.sdk.model.UseCase
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Provides machine learning model download capabilities through the AI services download service.
 *
 * Usage:
 * ```
 * // Downloading a single model
 * aiDownloadProvider.downloadModel(callback, useCase)
 * ```
 *
 * Clients interact with the model download service and the corresponding response callback.
 *
 * @property context Context used to bind to the model download service.
 */
class AiDownloadProvider(private val context: Context) {
    private val messagePreparing = DownloadMessagePreparing()
    private lateinit var serviceConnection: AIServiceConnection<Messenger>
    private var connectionObservable: Disposable? = null
    private var downloadCallback: AiDownloadCallback? = null

    /**
     * Downloads a model for the specified use case.
     *
     * Initiates the service connection. The download request is sent once the connection
     * to the service is established.
     *
     * @param callback Callback to receive download progress, completion, or error updates.
     * @param useCase The model use case to download.
     */
    fun downloadModel(callback: AiDownloadCallback, useCase: UseCase) {
        downloadCallback = callback
        // Each call binds a fresh connection and replaces the stored callback, so only the latest
        // caller receives responses. An earlier connection and its subscription are released.
        connectionObservable?.dispose()
        if (::serviceConnection.isInitialized) serviceConnection.unbindFromService()
        serviceConnection = AiServiceConnectionMessengerImpl(context)
        serviceConnection.bindToService(useCase.intent)
        // The subscriber sees every state change; requestDownload ignores all but CONNECTED. A
        // null state fails the non-null assertion.
        connectionObservable = serviceConnection.state.subscribe { requestDownload(it!!) }
    }

    /**
     * Cancels the current download operation.
     *
     * The cancellation request is sent through the service connection.
     */
    @Throws(RemoteException::class)
    fun cancelDownload() {
        // Cancel responses go through the same path as downloads, so a terminal status also
        // unbinds here.
        val handler = DownloadResponseHandler(::onDownloadResponse)
        val message = messagePreparing.prepareCancelDownloadMessage(handler)
        // Requires a prior downloadModel call, or the lateinit connection throws. If the binder is
        // not yet available, nothing is sent.
        serviceConnection.binder?.send(message)
    }

    // MARK: Response helpers
    private fun onDownloadResponse(response: AiDownloadResponse) {
        downloadCallback?.onDownloadResponse(response)
        unbindWhenFinished(response.status)
    }

    private fun unbindWhenFinished(status: AiDownloadStatus) {
        // Only FAILED and INSTALLED end the session. PENDING, INSTALLING and UNKNOWN keep the
        // binding and subscription alive.
        if (status == AiDownloadStatus.FAILED || status == AiDownloadStatus.INSTALLED) {
            serviceConnection.unbindFromService()
            connectionObservable?.dispose()
        }
    }

    // MARK: Request helpers
    private fun requestDownload(state: AIConnectionState) {
        if (state != AIConnectionState.CONNECTED) {
            return
        }
        val handler = DownloadResponseHandler(::onDownloadResponse)
        val message = messagePreparing.prepareDownloadMessage(handler)
        // A null binder drops the request silently.
        serviceConnection.binder?.send(message)
    }
}
