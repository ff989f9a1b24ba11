/*
 * Wraps a messenger-based link to the icon generator service. bindToService stores the callback,
 * starts binding and forwards connection states to it. applyIconGenerator sends text whose reply
 * returns through onResult or onError to that same stored callback. unbindFromService reports
 * disconnection and tears the link down, while getStatus reads model status without the binding.
 */
package com.motorola.aiservices.sdk.icongenerator

import io.reactivex.rxjava3.disposables.Disposable

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Message
import android.os.RemoteException
import android.util.Log

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.icongenerator.callback.IconGeneratorCallback
import com.motorola.aiservices.sdk.icongenerator.message.IconGeneratorMessagePreparing
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

import java.io.IOException

class IconGeneratorModel @Throws(PackageManager.NameNotFoundException::class) constructor(
    private val context: Context
) {

    private val connection = AiServiceConnectionMessengerImpl(context)

    private val messagePreparing = IconGeneratorMessagePreparing()

    private val dataProvider = AiServiceDataProvider(context)

    private var connectObservable: Disposable? = null

    /**
     * Set by bindToService and read on every result, error and unbind; while it is null, results
     * and errors are silently dropped.
     */
    private var iconGeneratorCallback: IconGeneratorCallback? = null

    private fun onError(errorInfo: ErrorInfo?) {
        iconGeneratorCallback?.onIconGeneratorError(errorInfo)
    }

    private fun onResult(result: Bitmap?) {
        iconGeneratorCallback?.onIconGeneratorResult(result)
    }

    @Throws(RemoteException::class)
    fun applyIconGenerator(content: String) {
        // The reply handler captures onResult and onError, which read the field when a reply
        // arrives, so replies go to the callback stored at that moment.
        val iconGeneratorMessage: Message =
            messagePreparing.prepareIconGeneratorMessage(content, ::onResult, ::onError, context)
        // With no binder yet, the null check skips the send, so no reply and no error ever reaches
        // the callback.
        connection.binder?.send(iconGeneratorMessage)
    }

    fun bindToService(
        callback: IconGeneratorCallback,
        librariesWatermarkEnabled: Boolean = false,
        contract: Int? = null
    ) {
        this.iconGeneratorCallback = callback
        connection.bindToService(UseCase.ICON_GENERATOR.intent, librariesWatermarkEnabled, contract)
        // Disposing the earlier subscription keeps repeated binds from leaving several listeners
        // reporting to old callbacks.
        connectObservable?.dispose()
        // Forwards connection state changes to the callback; errors are only logged
        connectObservable =
            connection.state.subscribe(
                { callback.onBindResult(it) },
                {
                    Log.e(Logger.tag, "Exception on bind state update: ${it.message}")
                }
            )
    }

    @Throws(IOException::class)
    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.ICON_GENERATOR).status
    }

    fun unbindFromService() {
        // The callback gets DISCONNECTED before the connection is released, and the state
        // subscription is disposed afterward, so later state changes are not forwarded.
        iconGeneratorCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }
}
