package com.motorola.aiservices.sdk.adaptivebrightness

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.util.Log
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessConfigData
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessConfigResult
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessControlPoint
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessTrainingData
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessTrainingResult
import com.motorola.aiservices.sdk.adaptivebrightness.callback.AdaptiveBrightnessCallback
import com.motorola.aiservices.sdk.adaptivebrightness.message.AdaptiveBrightnessMessagePreparing
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.connection.getBinder
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

class AdaptiveBrightnessModel(private val context: Context) {

    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = AdaptiveBrightnessMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)
    private var adaptiveBrightnessCallback: AdaptiveBrightnessCallback? = null
    private var connectObservable: Disposable? = null

    /**
     * Requests a brightness value for the given light level from the model.
     * The result is delivered through the callback.
     * @param lux The light level to compute the brightness for.
     */
    fun applyAdaptiveBrightness(lux: Float) {
        // The handler references travel inside the message, which routes the service's reply back
        // to this instance.
        val msg = messagePreparing.prepareMessage(lux, this::onResult, this::onError, context)
        // With no binder the message is silently dropped, and neither onResult nor onError will
        // run.
        connection.getBinder()?.send(msg)
    }

    /**
     * Send the training data to update the model curve, using the message defaults
     * for the remaining options.
     * @param data The array of training data points.
     */
    fun sendAdaptiveBrightnessData(data: ArrayList<AdaptiveBrightnessTrainingData>) {
        // The named context argument skips the reset and server-download parameters, so the
        // message builder's defaults apply.
        val msg =
            messagePreparing.prepareTrainingDataMessage(
                this::onTrainingResult,
                this::onTrainingError,
                data,
                context = context
            )

        // With no binder the data is not sent and no training callback fires.
        connection.getBinder()?.send(msg)
    }

    /**
     * Send the training data to update the model curve.
     * @param data The array of training data points.
     *
     * @param resetTrainingData reset flag passed along with the training data
     * @param serverModelDownload server model download flag passed along with the training data
     */
    fun sendAdaptiveBrightnessData(
        data: ArrayList<AdaptiveBrightnessTrainingData>,
        resetTrainingData: Boolean,
        serverModelDownload: Boolean
    ) {
        val msg =
            messagePreparing.prepareTrainingDataMessage(
                this::onTrainingResult,
                this::onTrainingError,
                data,
                resetTrainingData,
                serverModelDownload,
                context
            )

        connection.getBinder()?.send(msg)
    }

    /**
     * Handle error on reset request.
     */
    private fun onResetError(error: ErrorInfo?) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "onResetError")
        }
        adaptiveBrightnessCallback?.onResetError(error)
    }

    /**
     * Handle result of reset request.
     */
    private fun onResetResult(result: AdaptiveBrightnessTrainingResult) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "onResetResult")
        }
        // The reset reply uses the training result type, and only its control points are passed
        // on.
        adaptiveBrightnessCallback?.onResetResult(result.controlPoints)
    }

    /**
     * Handle result of applyAdaptiveBrightness request.
     */
    private fun onResult(brightness: Float) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "onResult")
        }
        adaptiveBrightnessCallback?.onAdaptiveBrightnessResult(brightness)
    }

    /**
     * Handle error of applyAdaptiveBrightness request.
     */
    private fun onError(error: ErrorInfo?) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "onError")
        }
        adaptiveBrightnessCallback?.onAdaptiveBrightnessError(error)
    }

    /**
     * Handle error of training data request.
     */
    private fun onTrainingError(error: ErrorInfo?) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "onTrainingError")
        }
        adaptiveBrightnessCallback?.onTrainingError(error)
    }

    /**
     * Handle result of training data request.
     */
    private fun onTrainingResult(result: AdaptiveBrightnessTrainingResult) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "onTrainingResult")
        }
        adaptiveBrightnessCallback?.onTrainingResult(result.controlPoints)
    }

    /**
     * Binds to the ADAPTIVE_BRIGHTNESS service use case and forwards connection
     * state updates to the callback.
     *
     * @param callback requires an AdaptiveBrightnessCallback interface to perform expected actions with service.
     * @param  autoReconnect (optional) passed on to the connection when binding
     * @param maxReconnectTries (optional) passed on to the connection when binding
     *
     */
    fun bindToService(
        callback: AdaptiveBrightnessCallback,
        autoReconnect: Boolean = false,
        maxReconnectTries: Int? = null
    ) {
        // Stored before binding, because every result and error handler forwards only through this
        // field. Replies that arrive while it is null are dropped.
        this.adaptiveBrightnessCallback = callback
        connection.bindToService(UseCase.ADAPTIVE_BRIGHTNESS.intent, autoReconnect, maxReconnectTries)
        connectObservable?.dispose()
        // Every state emission goes to this call's callback argument. The !! assumes the
        // connection never emits a null state.
        connectObservable = connection.state.subscribe(
            { state ->
                callback.onBindResult(state!!)
            },
            { error ->
                Log.e(Logger.tag, "Exception on bind state update: ${error.message}")
            }
        )
    }

    /**
     * Reports DISCONNECTED, unbinds from the service and stops observing the connection state.
     */
    fun unbindFromService() {
        // Reported directly rather than through the state stream, since that subscription is
        // disposed just below.
        adaptiveBrightnessCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        // The stored callback is kept, so replies that arrive after this point still reach it.
        connectObservable?.dispose()
    }

    /**
     * Set the application side adaptive brightness configuration control points, each containing lux and nits pair.
     */
    fun setBrightnessConfiguration(config: ArrayList<AdaptiveBrightnessControlPoint>) {
        val configData = arrayListOf<AdaptiveBrightnessConfigData>()
        // Only lux and nits are copied into the config type. An empty list still produces a
        // message, carrying no points.
        config.map { data ->
            configData.add(AdaptiveBrightnessConfigData(lux = data.lux, nits = data.nits))
        }
        val msg =
            messagePreparing.prepareBrightnessConfigMessage(
                this::onConfigResult,
                configData,
                context
            )
        // Without a binder the configuration is dropped. The reply handler does nothing either
        // way.
        connection.getBinder()?.send(msg)
    }

    /**
     * Handle the result of setBrightnessConfiguration request
     */
    private fun onConfigResult(result: AdaptiveBrightnessConfigResult) {}

    /**
     * Get Adaptive Brightness Model Status.
     * @return Adaptive Brightness model status.
     */
    fun getStatus(): AiStatus {
        // Read from the data provider, not the messenger connection, so this does not depend on
        // bindToService.
        return dataProvider.getModelStatus(UseCase.ADAPTIVE_BRIGHTNESS).status
    }

    /**
     * Get Adaptive Brightness Model Version.
     * @return Adaptive Brightness model version.
     */
    fun getVersion(): String {
        // Like getStatus, this goes through the data provider rather than the bound connection.
        return dataProvider.getModelVersion(UseCase.ADAPTIVE_BRIGHTNESS).version
    }

    /**
     * Request a reset of the model; the result is delivered through the callback.
     */
    fun resetModel() {
        // Delivered like the other requests. Without a binder, neither onResetResult nor
        // onResetError runs.
        val msg = messagePreparing.prepareResetMessage(
            this::onResetResult,
            this::onResetError,
            context
        )
        connection.getBinder()?.send(msg)
    }
}
