package com.motorola.aiservices.sdk.apprecommendation

import android.content.Context
import android.content.pm.PackageManager
import android.os.RemoteException
import android.util.Log
import com.motorola.aiservices.controller.apprecommendation.model.AppRecommendationTrainingData
import com.motorola.aiservices.controller.apprecommendation.model.AppRecommendationTrainingResult
import com.motorola.aiservices.controller.apprecommendation.model.PackageOccurrences
import com.motorola.aiservices.sdk.apprecommendation.callback.AppRecommendationCallback
import com.motorola.aiservices.sdk.apprecommendation.message.AppRecommendationMessagePreparing
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import java.io.IOException
import java.util.ArrayList
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Model that is responsible for App recommendation service interaction.
 * Main point of interaction with the service.
 */
class AppRecommendationModel @Throws(PackageManager.NameNotFoundException::class) constructor(
    private val context: Context,
) {
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = AppRecommendationMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)
    /**
     * This is kept so that unbindFromService can call dispose() on it when unbinding.
     */
    private var connectObservable: Disposable? = null
    private var appRecommendationCallback: AppRecommendationCallback? = null

    /**
     * Function to apply app recommendation by passing model parameters.
     * Result will be received by the callback set by [bindToService].
     */
    @Throws(RemoteException::class)
    fun applyAppRecommendation(
        day: Int,
        period: Int,
        advanced: Boolean = false,
        noCache: Boolean = false,
        limit: Int = 100
    ) {
        // The method references read appRecommendationCallback when the reply arrives. A callback
        // set by a later bindToService receives replies to earlier requests.
        val message = messagePreparing.prepareMessage(
            day,
            period,
            advanced,
            noCache,
            limit,
            ::onResult,
            ::onError,
            context
        )
        // If connection.binder is null, send is skipped and no callback is invoked for this
        // request.
        with(connection.binder) {
            this?.send(message)
        }
    }

    /**
     * Function to bind to the service. [com.motorola.aiservices.sdk.connection.AIConnectionState] result will be delivered
     * using [AppRecommendationCallback.onBindResult]
     * @param callback callback to set to receive results
     */
    fun bindToService(
        callback: AppRecommendationCallback,
        refresh: Boolean = false,
        maxDelayMs: Int? = null
    ) {
        // The callback is stored before binding starts, so results and state updates reach it.
        // Each call replaces the previous callback.
        appRecommendationCallback = callback
        connection.bindToService(
            action = UseCase.APP_RECOMMENDATION.intent,
            shouldLoad = refresh,
            timeout = maxDelayMs
        )
        connectObservable?.dispose()
        // Every connection state goes to callback.onBindResult. Errors from the state stream are
        // only logged and are not passed to the callback.
        connectObservable = connection.state.subscribe({
            callback.onBindResult(it)
        }, {
            Log.e(
                /* tag = */ Logger.tag,
                /* msg = */ "Exception on bind state update: ${it.message}",
            )
        })
    }

    private fun onError(errorInfo: ErrorInfo?) {
        appRecommendationCallback?.onAppRecommendationError(errorInfo)
    }

    /**
     * Both arguments are passed to the callback unchanged. Nothing happens if no callback
     * was ever set.
     */
    private fun onResult(packages: ArrayList<PackageOccurrences?>, typeOfSuggestions: Int) {
        appRecommendationCallback?.onAppRecommendationResult(packages, typeOfSuggestions)
    }

    private fun onTrainingResult(result: AppRecommendationTrainingResult) {
        // Logging here happens only in debug builds. The callback receives only the saved field of
        // the result.
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "onTrainingResult")
        }
        appRecommendationCallback?.onTrainingResult(result.saved)
    }

    /**
     * Function to retrieve the most occurred Packages based on the day and period
     * of the day. Call will return result in the [AppRecommendationCallback.onAppRecommendationResult].
     * @param day Number that corresponds to the day of the week
     * @param period Number that corresponds to the period of the day
     */
    @Throws(RemoteException::class)
    fun findPackagesByDayAndPeriod(day: Int, period: Int) {
        val message = messagePreparing.prepareRuleBasedMessage(
            day,
            period,
            ::onResult,
            ::onError,
            context
        )
        with(connection.binder) {
            this?.send(message)
        }
    }

    /**
     * Function to get App Recommendation model status.
     * Status will be fetched locally.
     */
    val status: AiStatus
        /**
         * The status is read locally through the data provider, not through the binder, so it
         * works without binding. The read may throw IOException.
         */
        @Throws(IOException::class)
        get() = dataProvider.getModelStatus(UseCase.APP_RECOMMENDATION).status

    /**
     * Function to get App Recommendation model version.
     * Version will be fetched locally.
     */
    val version: String
        get() = dataProvider.getModelVersion(UseCase.APP_RECOMMENDATION).version

    /**
     * Function to send App Recommendation data to service to allow training model.
     * Result of the training sending will be received by [AppRecommendationCallback.onTrainingResult].
     * @param data List of [AppRecommendationTrainingData] to send to model training.
     * @throws RemoteException  if the binder terminally failed or couldn't be sent.
     */
    @Throws(RemoteException::class)
    fun sendAppRecommendationData(data: ArrayList<AppRecommendationTrainingData>) {
        val message = messagePreparing.prepareTrainingDataMessage(
            ::onTrainingResult,
            data,
            context
        )
        with(connection.binder) {
            this?.send(message)
        }
    }

    /**
     * Function to unbind from the service.
     */
    fun unbindFromService() {
        // DISCONNECTED is reported before the actual unbind. The callback is not cleared, so any
        // replies still arriving are delivered to it.
        appRecommendationCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }
}
