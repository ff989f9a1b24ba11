package com.motorola.aiservices.sdk.apprecommendation.callback

import com.motorola.aiservices.controller.apprecommendation.model.PackageOccurrences
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.apprecommendation.AppRecommendationModel]. */
interface AppRecommendationCallback {
    fun onBindResult(connectionState: AIConnectionState)

    fun onAppRecommendationResult(packages: ArrayList<PackageOccurrences?>, typeOfSuggestions: Int)

    fun onAppRecommendationError(errorInfo: ErrorInfo?)

    /** How many training records the service saved. */
    fun onTrainingResult(saved: Int)
}
