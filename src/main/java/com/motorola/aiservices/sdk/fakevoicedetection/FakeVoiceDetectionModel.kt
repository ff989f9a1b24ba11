/*
 * Sends a fake-voice-detection request for an audio Uri or file over a messenger-based service
 * connection and passes each reply to one registered callback. bindToService must run first: it
 * stores the callback, starts the binding and subscribes to connection state. Until the binder
 * exists, an apply call sends nothing, because binder?.send is skipped on null. Each apply call
 * grants the service package read access to a content Uri, then sends the Uri's string, and
 * replies come back through onResult and onError. unbindFromService reports DISCONNECTED, drops
 * the binding and cancels the state subscription.
 */
package com.motorola.aiservices.sdk.fakevoicedetection

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.core.content.FileProvider
import com.motorola.aiservices.controller.fakevoicedetection.model.FakeVoiceDetectionResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.fakevoicedetection.callback.FakeVoiceDetectionCallback
import com.motorola.aiservices.sdk.fakevoicedetection.message.FakeVoiceDetectionMessagePreparing
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import io.reactivex.rxjava3.disposables.Disposable
import java.io.File

class FakeVoiceDetectionModel(context: Context) {

    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing: FakeVoiceDetectionMessagePreparing = FakeVoiceDetectionMessagePreparing()
    private val dataProvider: AiServiceDataProvider = AiServiceDataProvider(context)

    /**
     * Holds the current state subscription, so a repeated bind can dispose the previous one before
     * it subscribes again.
     */
    private var connectObservable: Disposable? = null
    private var fakeVoiceDetectionCallback: FakeVoiceDetectionCallback? = null

    private companion object {
        @Deprecated("")
        const val AUTHORITY = "com.motorola.aiservices"
    }

    private fun createUriWithReadPermission(uri: Uri, context: Context): Uri {
        context.grantUriPermission(AUTHORITY, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return uri
    }

    private fun createUriWithReadPermission(file: File, context: Context): Uri {
        // The app's own package name is used as the provider authority. If no FileProvider with
        // that authority is declared, or the file is outside its configured paths, getUriForFile
        // throws.
        val contentUri: Uri = FileProvider.getUriForFile(context, context.packageName, file)
        context.grantUriPermission(AUTHORITY, contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return contentUri
    }

    fun applyFakeVoiceDetection(fileUri: Uri, context: Context) {
        val contentUri: Uri = createUriWithReadPermission(fileUri, context)

        messagePreparing.prepareFakeVoiceMessage(
            contentUri.toString(),
            this::onResult,
            this::onError,
            context
        )
            .run { connection.binder?.send(this) }
    }

    fun applyFakeVoiceDetection(file: File, context: Context) {
        val contentUri: Uri = createUriWithReadPermission(file, context)

        messagePreparing.prepareFakeVoiceMessage(
            contentUri.toString(),
            this::onResult,
            this::onError,
            context
        )
            .run { connection.binder?.send(this) }
    }

    /**
     * Replies that arrive before bindToService has stored a callback are dropped silently.
     */
    private fun onError(errorInfo: ErrorInfo?) {
        fakeVoiceDetectionCallback?.onFakeVoiceDetectionError(errorInfo)
    }

    private fun onResult(result: FakeVoiceDetectionResult?) {
        fakeVoiceDetectionCallback?.onFakeVoiceDetectionResult(result)
    }

    fun bindToService(callback: FakeVoiceDetectionCallback, force: Boolean = false, operationCount: Int? = null) {
        fakeVoiceDetectionCallback = callback
        connection.bindToService(UseCase.FAKE_VOICE_DETECTION.intent, force, operationCount)
        // Disposing first keeps only one subscription alive, so a second bind does not send each
        // state update twice.
        connectObservable?.dispose()
        connectObservable = connection.state
            .subscribe(
                { it ->
                    callback.onBindResult(it)
                },
                {
                    Log.e(Logger.tag, "Exception on bind state update: ${it.message}")
                }
            )
    }

    fun getStatus(): AiStatus = dataProvider.getModelStatus(UseCase.FAKE_VOICE_DETECTION).status

    fun unbindFromService() {
        // The callback is told DISCONNECTED here directly because the state subscription is
        // cancelled two steps later. The callback itself stays stored, so replies that arrive late
        // still reach it.
        fakeVoiceDetectionCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }
}
