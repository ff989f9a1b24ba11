// Stand-in for the AI service app's app-recommendation model: answers AppRecommendationModel's
// requests from the training records it was sent.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.apprecommendation.model.AppRecommendationTrainingData
import com.motorola.aiservices.controller.apprecommendation.model.AppRecommendationTrainingResult
import com.motorola.aiservices.controller.apprecommendation.model.PackageOccurrences
import com.motorola.aiservices.sdk.apprecommendation.connection.SendAppRecommendationDataResponseHandler.Companion.KEY_RESULT
import com.motorola.aiservices.sdk.apprecommendation.message.AppRecommendationMessagePreparing.Companion.MSG_GET_MODEL_SUGGESTIONS
import com.motorola.aiservices.sdk.apprecommendation.message.AppRecommendationMessagePreparing.Companion.MSG_GET_RULE_BASED_SUGGESTIONS
import com.motorola.aiservices.sdk.apprecommendation.message.AppRecommendationMessagePreparing.Companion.MSG_KEY_DAY
import com.motorola.aiservices.sdk.apprecommendation.message.AppRecommendationMessagePreparing.Companion.MSG_KEY_PERIOD
import com.motorola.aiservices.sdk.apprecommendation.message.AppRecommendationMessagePreparing.Companion.MSG_SAVE_TRAINING_DATA
import com.motorola.aiservices.sdk.apprecommendation.message.AppRecommendationMessagePreparing.Companion.MSG_TRAIN_DATA
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import java.util.Calendar

/**
 * Recommends the packages used most on the day and in the period asked about. When that day has
 * none, the model's suggestions (not the rule-based ones) fall back to that period on any day; the
 * type of suggestions tells which was used.
 */
class AppRecommendationProtocol : Protocol {
    override val useCases = setOf(UseCase.APP_RECOMMENDATION)
    private val uses = ArrayList<AppRecommendationTrainingData>()

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        val data = request.data
        when (request.what) {
            MSG_GET_MODEL_SUGGESTIONS, MSG_GET_RULE_BASED_SUGGESTIONS -> {
                val day = data.getInt(MSG_KEY_DAY)
                val period = data.getInt(MSG_KEY_PERIOD)
                if (day !in Calendar.SUNDAY..Calendar.SATURDAY) {
                    replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No day of the week $day")
                    return true
                }
                val sameDay = uses.filter { it.day == day && it.period == period }
                val (matches, type) = when {
                    sameDay.isNotEmpty() -> sameDay to TYPE_DAY_AND_PERIOD
                    request.what == MSG_GET_MODEL_SUGGESTIONS -> uses.filter { it.period == period } to TYPE_PERIOD
                    else -> sameDay to TYPE_NONE
                }
                val packages = matches.groupingBy { it.packageName }.eachCount().entries
                    .sortedByDescending { it.value }.map { PackageOccurrences(it.key, it.value) }
                replySuccess(request, bundleOf(
                    "package_occurrences" to ArrayList(packages),
                    "type_of_suggestions" to if (packages.isEmpty()) TYPE_NONE else type,
                ))
            }
            MSG_SAVE_TRAINING_DATA -> {
                data.classLoader = AppRecommendationTrainingData::class.java.classLoader
                @Suppress("DEPRECATION", "UNCHECKED_CAST")
                val records = data.get(MSG_TRAIN_DATA) as? List<AppRecommendationTrainingData> ?: emptyList()
                uses += records
                replySuccess(request, bundleOf(KEY_RESULT to AppRecommendationTrainingResult(records.size)))
            }
            else -> return false
        }
        return true
    }

    private companion object {
        const val TYPE_NONE = 0
        const val TYPE_DAY_AND_PERIOD = 1
        const val TYPE_PERIOD = 2
    }
}
