/*
 * Handles the reply to a training-data upload. On success it logs in debug mode, unpacks an
 * AppRecommendationTrainingResult from the Bundle and hands it to onResult. On error it only logs
 * in debug mode and calls no callback.
 */
package com.motorola.aiservices.sdk.apprecommendation.connection

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.motorola.aiservices.controller.apprecommendation.model.AppRecommendationTrainingResult
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class SendAppRecommendationDataResponseHandler(
    private val onResult: (AppRecommendationTrainingResult) -> Unit, context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "Training data saved!")
        }

        // This is set before getParcelable so the Bundle can find the
        // AppRecommendationTrainingResult class while unmarshalling.
        data.classLoader = SendAppRecommendationDataResponseHandler::class.java.classLoader
        // If the reply carries no result under KEY_RESULT, onResult is skipped entirely.
        data.getParcelable<AppRecommendationTrainingResult>(KEY_RESULT)?.let {
            onResult.invoke(it)
        }
    }

    override fun onErrorReceived(info: ErrorInfo) {
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "Fail to save training data")
        }
    }

    internal companion object {
        /**
         * This is the same string as MSG_TRAIN_DATA, so the request and the reply use one key
         * name.
         */
        const val KEY_RESULT = "app_usage"
    }
}
