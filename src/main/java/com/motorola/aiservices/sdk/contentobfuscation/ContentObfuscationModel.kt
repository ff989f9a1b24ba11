package com.motorola.aiservices.sdk.contentobfuscation

import io.reactivex.rxjava3.disposables.Disposable

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.RemoteException
import android.util.Log

import com.motorola.aiservices.controller.contentobfuscation.model.SensitiveAreas
import com.motorola.aiservices.controller.contentobfuscation.model.SensitiveAreasParams
import com.motorola.aiservices.controller.contentobfuscation.model.SocialNetworkClassification
import com.motorola.aiservices.controller.contentobfuscation.model.SocialNetworkPreDetection
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.contentobfuscation.callback.ContentObfuscationCallback
import com.motorola.aiservices.sdk.contentobfuscation.message.ContentObfuscationMessagePreparing
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

import java.io.IOException

class ContentObfuscationModel @Throws(PackageManager.NameNotFoundException::class) constructor(private val context: Context) {
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = ContentObfuscationMessagePreparing()
    /**
     * Subscription to the connection state stream, kept so a rebind or an unbind can dispose it.
     */
    private var connectObservable: Disposable? = null

    /**
     * Set only by bindToService and never cleared, so results that arrive after an unbind still
     * reach the last callback.
     */
    private var contentObfuscationCallback: ContentObfuscationCallback? = null

    private val dataProvider = AiServiceDataProvider(context)

    @Throws(RemoteException::class)
    fun applyContentObfuscation(content: Bitmap) {
        val message = messagePreparing.prepareContentObfuscationMessage(
            content,
            ::onResult,
            ::onError,
            context
        )
        // If the binder is still null, for example before the bind completes, the message is not
        // sent and no callback fires.
        connection.binder?.send(message)
    }

    fun bindToService(
        callback: ContentObfuscationCallback,
        bindStateCurrentOnly: Boolean = false,
        bindTimeout: Int? = null
    ) {
        contentObfuscationCallback = callback
        connection.bindToService(UseCase.CONTENT_OBFUSCATION.intent, bindStateCurrentOnly, bindTimeout)
        // Disposing the old subscription first means that after repeated binds, only one
        // subscription forwards state updates.
        connectObservable?.dispose()
        // State updates go to the callback passed into this call rather than the field, and errors
        // on the stream are only logged.
        connectObservable = connection.state.subscribe(
            { callback.onBindResult(it) },
            {
                Log.e(Logger.tag, "Exception on bind state update: ${it.message}")
            }
        )
    }

    @Throws(RemoteException::class)
    fun classifySocialNetwork(content: Bitmap) {
        val message = messagePreparing.prepareSocialClassMessage(
            content,
            ::onDetectSocialNetworkResult,
            ::onError,
            context
        )
        connection.binder?.send(message)
    }

    @Throws(IOException::class)
    fun getStatus(): AiStatus {
        // Reads the model status through the data provider, which declares IOException.
        return dataProvider.getModelStatus(UseCase.CONTENT_OBFUSCATION).status
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.CONTENT_OBFUSCATION).version
    }

    @Throws(RemoteException::class)
    fun getSensitiveAreas(content: SensitiveAreasParams) {
        val message = messagePreparing.prepareSensitiveAreasMessage(
            content,
            ::onSensitiveAreasResult,
            ::onError,
            context
        )
        connection.binder?.send(message)
    }

    @Throws(RemoteException::class)
    fun preDetectBoundingBoxes(content: Bitmap) {
        val message = messagePreparing.preparePreDetectMessage(
            content,
            ::onPreDetectResult,
            ::onError,
            context
        )
        connection.binder?.send(message)
    }

    fun unbindFromService() {
        // Reports DISCONNECTED to the callback before unbinding, so the caller learns of it even
        // though the state subscription is disposed just after.
        contentObfuscationCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    private fun onDetectSocialNetworkResult(classification: SocialNetworkClassification?) {
        contentObfuscationCallback?.onDetectSocialNetworkResult(classification)
    }

    /**
     * Shared by all four request types, so the callback cannot tell which request an error came
     * from.
     */
    private fun onError(errorInfo: ErrorInfo) {
        contentObfuscationCallback?.onContentObfuscationError(errorInfo)
    }

    private fun onPreDetectResult(result: SocialNetworkPreDetection?) {
        contentObfuscationCallback?.onPreDetectBoundingBoxesResult(result)
    }

    private fun onResult(result: Bitmap?) {
        contentObfuscationCallback?.onContentObfuscationResult(result)
    }

    private fun onSensitiveAreasResult(result: SensitiveAreas?) {
        contentObfuscationCallback?.onGetSensitiveAreasResult(result)
    }
}
