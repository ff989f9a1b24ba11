package com.motorola.aiservices.sdk.keyextraction

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.content.pm.PackageManager
import android.os.RemoteException
import android.util.Log
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.keyextraction.callback.KeyExtractionCallback
import com.motorola.aiservices.sdk.keyextraction.message.KeyExtractionMessagePreparing
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import java.io.IOException

class KeyExtractionModel @Throws(PackageManager.NameNotFoundException::class) constructor(
    private val context: Context
) {

    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = KeyExtractionMessagePreparing()
    private var keyExtractionCallback: KeyExtractionCallback? = null
    private val dataProvider = AiServiceDataProvider(context)
    private var connectObservable: Disposable? = null
    /**
     * Queried again on every read, never cached.
     */
    val version: String
        get() = dataProvider.getModelVersion(UseCase.KEY_EXTRACTION).version

    /**
     * Every read queries the provider and may throw IOException.
     */
    @get:Throws(IOException::class)
    val status: AiStatus
        get() = dataProvider.getModelStatus(UseCase.KEY_EXTRACTION).status
    /**
     * Binds to the key extraction service and notifies the callback about the bind result.
     *
     * @param callback The callback to notify about the bind result.
     * @param connect Flag passed on to the connection's bind call.
     * @param bindingListener Optional value passed on to the connection's bind call.
     */
    fun bindToService(
        callback: KeyExtractionCallback,
        connect: Boolean = false,
        bindingListener: Int? = null
    ) {
        // Stored before binding so that results and the DISCONNECTED notice reach it. Only one
        // callback is kept, and a later bind replaces it for all pending replies too.
        keyExtractionCallback = callback
        connection.bindToService(UseCase.KEY_EXTRACTION.intent, connect, bindingListener)
        connectObservable?.dispose()
        connectObservable = connection.state.subscribe(
            { aiConnectionState -> callback.onBindResult(aiConnectionState) },
            { throwable ->
                Log.e(
                    Logger.tag,
                    "Exception on bind state update: ${throwable.message}"
                )
            }
        )
    }

    /**
     * Unbinds from the key extraction service and notifies the callback about the unbind result.
     */
    fun unbindFromService() {
        // DISCONNECTED is reported here directly, before unbinding. The callback is not cleared
        // afterwards, so replies that arrive later are still delivered to it.
        keyExtractionCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    /**
     * Applies the key extraction to the given content.
     *
     * @param content The content to apply key extraction to.
     */
    @Throws(RemoteException::class)
    fun applyKeyExtraction(content: String) {
        val message =
            messagePreparing.prepareKeyExtractionMessage(content, ::onResult, ::onError, context)
        // If no binder is available, the message is dropped silently and neither callback fires. A
        // RemoteException from send propagates to the caller.
        connection.binder?.send(message)
    }

    /**
     * Applies the key sentence extraction to the given content.
     *
     * @param content The content to apply key sentence extraction to.
     */
    @Throws(RemoteException::class)
    fun applyKeySentenceExtraction(content: String) {
        val message =
            messagePreparing.prepareKeySentenceExtractionMessage(
                content,
                ::onSentenceResult,
                ::onError,
                context
            )
        connection.binder?.send(message)
    }

    /**
     * Applies the set language operation to the given language.
     *
     * @param language The target language to set.
     */
    @Throws(RemoteException::class)
    fun applySetLanguage(language: String) {
        val message =
            messagePreparing.prepareSetLanguageMessage(language, ::onSetLanguageResult, ::onError, context)
        connection.binder?.send(message)
    }

    /**
     * Applies the set translate operation to the given content.
     *
     * @param content The content to apply translate to.
     */
    @Throws(RemoteException::class)
    fun applySetTranslate(content: String) {
        val message =
            messagePreparing.prepareSetTranslateMessage(content, ::onTranslateResult, ::onError, context)
        connection.binder?.send(message)
    }

    /**
     * Handles the result of the set language operation.
     *
     * @param result The result of the set language operation.
     */
    internal fun onSetLanguageResult(result: List<String?>?) {
        // Only the first element is forwarded. A null list gives null, but an empty list throws
        // IndexOutOfBoundsException.
        keyExtractionCallback?.onSetLanguageResult(result?.get(0))
    }

    /**
     * Handles the result of the key sentence extraction operation.
     *
     * @param sentences The result of the key sentence extraction operation.
     */
    internal fun onSentenceResult(sentences: List<String?>?) {
        keyExtractionCallback?.onKeySentenceExtractionResult(sentences)
    }

    /**
     * Handles the result of the key extraction operation.
     *
     * @param keys The list of keywords extracted from the content.
     */
    internal fun onResult(keys: List<String?>?) {
        keyExtractionCallback?.onKeyExtractionResult(keys)
    }

    /**
     * Handles the result of the translate operation.
     *
     * @param result The result of the translate operation.
     */
    internal fun onTranslateResult(result: List<String?>?) {
        // Same rule as the set-language result: a null list gives null, and an empty list throws.
        keyExtractionCallback?.onTranslateResult(result?.get(0))
    }

    /**
     * Handles errors that occur during the key extraction process.
     *
     * @param error The error information.
     */
    internal fun onError(error: ErrorInfo?) {
        // All four operations report errors through this single path, so the callback cannot tell
        // which request failed.
        keyExtractionCallback?.onKeyExtractionError(error)
    }
}
