/*
 * Client for people/nature classification of bitmaps, served by a separately bound AI service.
 * bindToService stores the callback, binds with the use case's intent and subscribes to connection
 * state, forwarding each state to onBindResult. applyPeopleNatureClassifier builds a message for
 * the bitmap and sends it over the binder. Replies pass through the private onResult/onError
 * forwarders to the stored callback. Version and status are read from AiServiceDataProvider rather
 * than through the connection.
 */
package com.motorola.aiservices.sdk.peoplenatureclassifier

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.util.Log
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getState
import com.motorola.aiservices.sdk.connection.getBinder
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.peoplenatureclassifier.callback.PeopleNatureClassifierCallback
import com.motorola.aiservices.sdk.peoplenatureclassifier.message.PeopleNatureClassifierMessagePreparing
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

class PeopleNatureClassifierModel(private val context: Context) {
    /**
     * Replaced on every bindToService call. The forwarders read it only when a reply arrives, so
     * results go to whichever callback was bound last.
     */
    private var peopleNatureClassifierCallback: PeopleNatureClassifierCallback? = null
    /**
     * Kept so that a later rebind or unbind can dispose the state subscription.
     */
    private var connectObservable: Disposable? = null
    private val connection: AiServiceConnectionMessengerImpl = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = PeopleNatureClassifierMessagePreparing()

    private val dataProvider = AiServiceDataProvider(context)

    fun bindToService(callback: PeopleNatureClassifierCallback,
                      checkStatus: Boolean = false,
                      timeout: Int? = null) {
        this.peopleNatureClassifierCallback = callback
        connection.bindToService(UseCase.PEOPLE_NATURE_CLASSIFIER.intent, checkStatus, timeout)
        // Disposing before resubscribing stops an earlier subscription from still delivering
        // states to a previous callback after a rebind.
        connectObservable?.dispose()
        connectObservable = connection.getState().subscribe(
            { state ->
                callback.onBindResult(state)
            },
            { error ->
                Log.e(Logger.tag, "Exception on bind state update: ${error.message}")
            }
        )
    }

    fun applyPeopleNatureClassifier(
        content: Bitmap
    ) {
        // The lambdas call the private forwarders instead of capturing the callback, so a callback
        // swapped in by a rebind still receives this reply.
        val msg: Message = messagePreparing.preparePeopleNatureClassifierMessage(
            content,
            { type, confidence ->
                onResult(type, confidence)
            },
            { error ->
                onError(error)
            },
            context
        )

        // When getBinder returns null, the safe call skips sending and neither callback ever fires
        // for this bitmap.
        connection.getBinder()?.send(msg)
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.PEOPLE_NATURE_CLASSIFIER).version
    }

    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.PEOPLE_NATURE_CLASSIFIER).status
    }

    private fun onResult(type: String?, confidence: Float?) {
        peopleNatureClassifierCallback?.onPeopleNatureClassifierResult(type, confidence)
    }

    private fun onError(errorInfo: ErrorInfo?) {
        peopleNatureClassifierCallback?.onPeopleNatureClassifierError(errorInfo)
    }

    fun unbindFromService() {
        // DISCONNECTED is reported before unbinding. The callback field is not cleared, so replies
        // still in flight can reach it afterwards.
        peopleNatureClassifierCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }
}
