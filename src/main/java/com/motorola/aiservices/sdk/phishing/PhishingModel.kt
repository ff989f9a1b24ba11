/*
 * Client for the phishing use case over a Messenger connection. bindToService starts the bind and
 * forwards connection-state changes to the callback. Each request method builds PhishingParams,
 * has PhishingMessagePreparing wrap them in a Message with reply lambdas, and sends it through the
 * bound binder. Replies arrive asynchronously through private helpers, which pick the relevant
 * field of PhishingResult for the stored callback. Requests are only delivered once a binder
 * exists, while status and version are read through AiServiceDataProvider rather than the
 * connection.
 */
package com.motorola.aiservices.sdk.phishing

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.os.Message
import android.util.Log
import com.motorola.aiservices.controller.phishing.model.PhishingParams
import com.motorola.aiservices.controller.phishing.model.PhishingResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.phishing.callback.PhishingCallback
import com.motorola.aiservices.sdk.phishing.message.PhishingMessagePreparing
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

class PhishingModel(
    private val context: Context
) {

    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = PhishingMessagePreparing()
    private val dataProvider: AiServiceDataProvider = AiServiceDataProvider(context)

    /**
     * Set by bindToService and never cleared, so replies to requests sent before an unbind still
     * reach it. While it is null, replies are dropped.
     */
    private var phishingCallback: PhishingCallback? = null
    /**
     * Kept so that a later bind or unbind can dispose the state subscription.
     */
    private var connectObservable: Disposable? = null

    fun bindToService(
        callback: PhishingCallback,
        shouldReturnWhenTimeout: Boolean = false,
        timeout: Int? = null,
    ) {
        this.phishingCallback = callback

        // shouldReturnWhenTimeout and timeout are passed to the connection unchanged.
        connection.bindToService(UseCase.PHISHING.getIntent(), shouldReturnWhenTimeout, timeout)

        // Disposing the previous subscription before resubscribing stops repeated binds from
        // delivering states to an earlier callback too.
        connectObservable?.dispose()
        // Errors in the state stream are only logged; the callback receives no state for them.
        connectObservable = connection.state.subscribe(
            { state -> callback.onBindResult(state) },
            { error ->
                Log.e(Logger.tag, "Exception on bind state update: ${error.message}")
            }
        )
    }

    fun unbindFromService() {
        // DISCONNECTED is reported up front, even when no bind had succeeded.
        phishingCallback?.onBindResult(AIConnectionState.DISCONNECTED)

        connection.unbindFromService()
        connectObservable?.dispose()
    }

    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.PHISHING).status
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.PHISHING).version
    }

    /**
     * The whitelist is null because this request checks a single URL; the reply's isSafe goes to
     * onPhishingResult.
     */
    fun runPhishingPrediction(url: String) {
        val params = PhishingParams(
            inputUrl = url,
            inputWhitelist = null
        )
        val message: Message = messagePreparing.preparePhishingPredictionMessage(
            params = params,
            onResult = { result ->
                onResult(result = result)
            },
            onError = { errorInfo ->
                onError(errorInfo = errorInfo)
            },
            context = context
        )

        // When there is no binder, the message is not sent and neither callback is invoked.
        connection.binder?.send(message)
    }

    /**
     * Both params are null; the operation is chosen by the prepare method that builds the message,
     * and the reply's whitelist goes to onPhishingWhitelistResult.
     */
    fun getWhitelist() {
        val params = PhishingParams(
            inputUrl = null,
            inputWhitelist = null
        )
        val message: Message = messagePreparing.prepareGetWhitelistMessage(
            params = params,
            onResult = { result ->
                onWhitelistResult(result = result)
            },
            onError = { errorInfo ->
                onError(errorInfo = errorInfo)
            },
            context = context
        )

        connection.binder?.send(message)
    }

    /**
     * The given entries travel in inputWhitelist, and the reply is reported as a whitelist, just
     * as for getWhitelist.
     */
    fun putInWhitelist(data: List<String>) {
        val params = PhishingParams(
            inputUrl = null,
            inputWhitelist = data
        )
        val message: Message = messagePreparing.preparePutInWhitelistMessage(
            params = params,
            onResult = { result ->
                onWhitelistResult(result = result)
            },
            onError = { errorInfo ->
                onError(errorInfo = errorInfo)
            },
            context = context
        )

        connection.binder?.send(message)
    }

    /**
     * Mirrors putInWhitelist, with the entries sent through the removal message.
     */
    fun removeFromWhitelist(data: List<String>) {
        val params = PhishingParams(
            inputUrl = null,
            inputWhitelist = data
        )
        val message: Message = messagePreparing.prepareRemoveFromWhitelistMessage(
            params = params,
            onResult = { result ->
                onWhitelistResult(result = result)
            },
            onError = { errorInfo ->
                onError(errorInfo = errorInfo)
            },
            context = context
        )

        connection.binder?.send(message)
    }

    /**
     * A null result yields a null isSafe, so the callback can receive null as well as true or
     * false.
     */
    private fun onResult(result: PhishingResult?) {
        phishingCallback?.onPhishingResult(result?.isSafe)
    }

    private fun onWhitelistResult(result: PhishingResult?) {
        phishingCallback?.onPhishingWhitelistResult(result?.whitelist)
    }

    private fun onError(errorInfo: ErrorInfo?) {
        phishingCallback?.onPhishingError(errorInfo)
    }

}
