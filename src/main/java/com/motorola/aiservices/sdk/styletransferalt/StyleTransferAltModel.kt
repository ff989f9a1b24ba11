/*
 * Lets an app apply three alternative style effects (AI sepia, BW art and BW regular) through one
 * service connection. bindToService must run first: it stores the caller's callback, starts the
 * bind and forwards connection-state changes. Each apply call builds a message with its use case,
 * the bitmap and the definition type, then sends it through the binder. Replies come back through
 * the private onResult and onError methods to the stored callback. The status getters read from
 * AiServiceDataProvider and do not go through the binder.
 */
package com.motorola.aiservices.sdk.styletransferalt

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.motorola.aiservices.controller.styletransferalt.model.DefinitionType
import com.motorola.aiservices.controller.styletransferalt.model.StyleTransferAltUseCase
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import com.motorola.aiservices.sdk.styletransferalt.callback.StyleTransferAltCallback
import com.motorola.aiservices.sdk.styletransferalt.message.StyleTransferAltMessagePreparing

class StyleTransferAltModel(private val context: Context) {

    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = StyleTransferAltMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)
    /**
     * Null until bindToService runs, so any reply or error before then is dropped by the safe
     * calls.
     */
    private var styleTransferAltCallback: StyleTransferAltCallback? = null
    /**
     * Kept so unbindFromService can call dispose() on the state subscription.
     */
    private var connectObservable: Disposable? = null

    private fun onError(error: ErrorInfo) {
        styleTransferAltCallback?.onStyleTransferAltError(error)
    }

    private fun onResult(result: Bitmap?) {
        styleTransferAltCallback?.onStyleTransferAltResult(result)
    }

    fun applyAiSepia(content: Bitmap, definitionType: DefinitionType) {
        // The definition type is sent as its ordinal, so reordering DefinitionType changes the
        // number the service receives.
        val message = messagePreparing.prepareStyleTransferMessage(StyleTransferAltUseCase.AI_SEPIA, content, definitionType.ordinal, ::onResult, ::onError, context)
        // If the binder is null, for example before the bind finishes, nothing is sent and no
        // callback fires.
        connection.binder?.send(message)
    }

    fun applyBwArt(content: Bitmap, definitionType: DefinitionType) {
        val message = messagePreparing.prepareStyleTransferMessage(StyleTransferAltUseCase.BW_ART, content, definitionType.ordinal, ::onResult, ::onError, context)
        connection.binder?.send(message)
    }

    fun applyBwRegular(content: Bitmap, definitionType: DefinitionType) {
        val message = messagePreparing.prepareStyleTransferMessage(StyleTransferAltUseCase.BW_REGULAR, content, definitionType.ordinal, ::onResult, ::onError, context)
        connection.binder?.send(message)
    }

    fun bindToService(callback: StyleTransferAltCallback, bindFlag: Boolean = false, bindRequestId: Int? = null) {
        styleTransferAltCallback = callback
        // All three effects bind through the AI_SEPIA intent.
        connection.bindToService(UseCase.AI_SEPIA.intent, bindFlag, bindRequestId)
        // Disposing any earlier subscription first stops repeated binds from delivering each state
        // change to an old callback as well.
        connectObservable?.dispose()
        // Forward connection state changes to the callback, log failures
        connectObservable = connection.state.subscribe(
            callback::onBindResult
        ) { e: Throwable ->
            Log.e(Logger.tag, "Exception on bind state update: ${e.message}")
        }
    }

    fun getAiSepiaStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.AI_SEPIA).status
    }
    fun getBwArtStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.BW_ART).status
    }
    fun getBwRegularStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.BW_REGULAR).status
    }
    fun unbindFromService() {
        // The callback hears DISCONNECTED directly, before the unbind. The reference is kept
        // afterwards, so late replies still reach it.
        styleTransferAltCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }
}
