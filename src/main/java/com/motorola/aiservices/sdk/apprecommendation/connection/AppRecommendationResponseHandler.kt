/*
 * Receives the reply to a suggestion request as a Bundle and passes it on through caller-supplied
 * callbacks. A successful reply is unpacked into a list of PackageOccurrences and an integer
 * suggestion type for onResult. An ErrorInfo reply goes unchanged to onError.
 */
package com.motorola.aiservices.sdk.apprecommendation.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.apprecommendation.model.PackageOccurrences
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class AppRecommendationResponseHandler(
    private val onResult: (ArrayList<PackageOccurrences?>, Int) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // The class loader has to be set before reading the list, or the Bundle cannot resolve the
        // PackageOccurrences class when it unmarshals.
        data.classLoader = AppRecommendationResponseHandler::class.java.classLoader

        // A missing list becomes an empty list, so onResult never receives null here. A missing
        // type reads as 0.
        val packages: ArrayList<PackageOccurrences?> =
            data.getParcelableArrayList(RESULT_DATA) ?: arrayListOf()
        val typeOfSuggestions = data.getInt(RESULT_TYPE_OF_SUGGESTIONS)

        onResult(packages, typeOfSuggestions)
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    companion object {
        private const val RESULT_DATA = "package_occurrences"
        private const val RESULT_TYPE_OF_SUGGESTIONS = "type_of_suggestions"
    }
}
