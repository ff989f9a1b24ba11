/*
 * Produces a caption for a bitmap through a chain of three service requests, then hands the caller
 * a translated caption with keywords. applyImageCaption sends the bitmap on the caption
 * connection. Its result is sent for translation on the key-extraction connection, and the
 * translation result triggers key extraction on the untranslated caption. The two result fields
 * carry text between these asynchronous callbacks. bindToService must run first, because each send
 * goes through a binder that may still be null.
 */
package com.motorola.aiservices.sdk.imagecaption

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.RemoteException
import android.util.Log
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.imagecaption.callback.ImageCaptionCallback
import com.motorola.aiservices.sdk.imagecaption.message.ImageCaptionMessagePreparing
import com.motorola.aiservices.sdk.keyextraction.message.KeyExtractionMessagePreparing
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import java.io.IOException

class ImageCaptionModel @Throws(PackageManager.NameNotFoundException::class) constructor(private val context : Context) {

    private val imageCaptionConnection : AiServiceConnectionMessengerImpl = AiServiceConnectionMessengerImpl(context)
    private val keyExtractionConnection : AiServiceConnectionMessengerImpl = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing : ImageCaptionMessagePreparing = ImageCaptionMessagePreparing()
    private val keyExtractionMessagePreparing : KeyExtractionMessagePreparing = KeyExtractionMessagePreparing()
    /**
     * Subscription to the caption connection's state, disposed before each resubscribe and on
     * unbind so that only one subscription forwards state to a callback.
     */
    private var connectObservable : Disposable? = null
    private val dataProvider = AiServiceDataProvider(context)
    private var imageCaptionCallback: ImageCaptionCallback? = null

    /**
     * Untranslated caption kept between stages; onTranslateResult extracts keywords from it and
     * onError returns it as the fallback caption.
     */
    private var imageCaptionOriginalResult: String? = ""
    /**
     * Set only from the first element of the translation result; null when that result is null.
     */
    private var imageCaptionTranslatedResult: String? = ""
    fun bindToService(callback: ImageCaptionCallback, autoReconnect : Boolean = false, timeout: Int? = null) {
        imageCaptionCallback = callback
        imageCaptionConnection.bindToService(UseCase.IMAGE_CAPTION.intent, autoReconnect, timeout)
        keyExtractionConnection.bindToService(UseCase.KEY_EXTRACTION.intent, autoReconnect, timeout)
        connectObservable?.dispose()
        // Only the caption connection's state reaches the callback; the key-extraction
        // connection's state is not reported.
        connectObservable = imageCaptionConnection.state.subscribe(
            { callback.onBindResult(it!!) },
            { e -> Log.e(Logger.tag, "Exception on bind state update: " + e.message) })
    }

    @Throws(RemoteException::class)
    fun applyImageCaption(content : Bitmap){
        val messageToSend = messagePreparing.prepareImageCaptionMessage(content, this::onImageCaptionResult, this::onImageCaptionError, context)
        // If the connection has no binder yet, the safe call skips the send and no result or error
        // callback ever fires.
        imageCaptionConnection.binder?.send(messageToSend)
    }

    @Throws(RemoteException::class)
    fun applySetLanguage(language : String?){
        val messageToSend = keyExtractionMessagePreparing.prepareSetLanguageMessage(language, this::onSetLanguageResult, this::onSetLanguageError, context)
        keyExtractionConnection.binder?.send(messageToSend)
    }

    fun unbindFromService(){
        // The stored callback is told DISCONNECTED before either connection is unbound, and it
        // remains set afterwards.
        imageCaptionCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        imageCaptionConnection.unbindFromService()
        keyExtractionConnection.unbindFromService()
        connectObservable?.dispose()
    }

    @Throws(IOException::class)
    fun getStatus() : AiStatus {
        return dataProvider.getModelStatus(UseCase.IMAGE_CAPTION).status
    }

    fun getVersion() : String {
        return dataProvider.getModelVersion(UseCase.IMAGE_CAPTION).version
    }

    private fun onImageCaptionResult(result: String?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onImageCaptionResult:$result")
        imageCaptionOriginalResult = result
        // The caption is translated first; key extraction follows in onTranslateResult.
        val messageToSend = keyExtractionMessagePreparing.prepareSetTranslateMessage(result, this::onTranslateResult, this::onError, context)
        keyExtractionConnection.binder?.send(messageToSend)
    }

    /**
     * Final stage of the chain: delivers the translated caption with keywords extracted from the
     * original caption.
     */
    private fun onKeyExtractionResult(result: List<String?>?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onKeyExtractionResult:$result")
        imageCaptionCallback?.onImageCaptionResult(imageCaptionTranslatedResult, result)
    }

    private fun onTranslateResult(result: List<String?>?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onTranslateResult:${result?.get(0)}")
        imageCaptionTranslatedResult = result?.get(0)
        // Keywords are extracted from the original caption, not from the translated text just
        // received.
        val messageToSend = keyExtractionMessagePreparing.prepareKeyExtractionMessage(imageCaptionOriginalResult, this::onKeyExtractionResult, this::onError, context)
        keyExtractionConnection.binder?.send(messageToSend)
    }

    private fun onSetLanguageResult(result: List<String?>?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "onSetLanguageResult:${result?.get(0)}")
    }

    /**
     * Only failures of the caption request itself reach the caller's error callback.
     */
    private fun onImageCaptionError(errorInfo: ErrorInfo?) {
        imageCaptionCallback?.onImageCaptionError(errorInfo)
    }

    /**
     * Handles failures of the translate and key-extraction stages, so the caller still gets a
     * result: the original caption with an empty keyword list.
     */
    private fun onError(error : ErrorInfo?){
        Log.e(Logger.tag, "onError:$error")
        imageCaptionCallback?.onImageCaptionResult(imageCaptionOriginalResult, emptyList())
    }

    /**
     * Language errors are only logged; the caller is not notified.
     */
    private fun onSetLanguageError(error: ErrorInfo?){
        Log.e(Logger.tag, "onSetLanguageError:$error")
    }
}
