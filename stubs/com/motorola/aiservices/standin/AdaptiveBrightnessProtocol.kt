// Stand-in for the AI service app's adaptive-brightness model: answers AdaptiveBrightnessModel's
// requests from a lux-to-nits curve made of the app's configured points and the user's choices.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessConfigData
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessConfigResult
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessControlPoint
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessTrainingData
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessTrainingResult
import com.motorola.aiservices.sdk.adaptivebrightness.connection.ApplyAdaptiveBrightnessResponseHandler.Companion.KEY_NITS
import com.motorola.aiservices.sdk.adaptivebrightness.connection.SendAdaptiveBrightnessDataResponseHandler.Companion.KEY_RESULT
import com.motorola.aiservices.sdk.adaptivebrightness.message.AdaptiveBrightnessMessagePreparing.Companion.KEY_CLEAR_DATA
import com.motorola.aiservices.sdk.adaptivebrightness.message.AdaptiveBrightnessMessagePreparing.Companion.KEY_FINE_TUNE
import com.motorola.aiservices.sdk.adaptivebrightness.message.AdaptiveBrightnessMessagePreparing.Companion.KEY_LUX
import com.motorola.aiservices.sdk.adaptivebrightness.message.AdaptiveBrightnessMessagePreparing.Companion.KEY_TRAINING_DATA
import com.motorola.aiservices.sdk.adaptivebrightness.message.AdaptiveBrightnessMessagePreparing.Companion.MSG_APPLY_ADAPTIVE_BRIGHTNESS
import com.motorola.aiservices.sdk.adaptivebrightness.message.AdaptiveBrightnessMessagePreparing.Companion.MSG_RESET_ADAPTIVE_BRIGHTNESS
import com.motorola.aiservices.sdk.adaptivebrightness.message.AdaptiveBrightnessMessagePreparing.Companion.MSG_SAVE_TRAINING_DATA
import com.motorola.aiservices.sdk.adaptivebrightness.message.AdaptiveBrightnessMessagePreparing.Companion.MSG_SET_CONFIG
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase

/**
 * The nits for a lux are read off the curve, linearly between its points and flat beyond its ends.
 * A user's choice replaces the curve at its lux (fine-tuning moves the curve half way to it); a
 * reset forgets the choices. With no curve yet there is no answer but an error.
 */
class AdaptiveBrightnessProtocol : Protocol {
    override val useCases = setOf(UseCase.ADAPTIVE_BRIGHTNESS)
    private var configured = emptyList<AdaptiveBrightnessControlPoint>()
    private val chosen = HashMap<Float, Float>()

    @Suppress("DEPRECATION")
    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        val data = request.data.apply { classLoader = AdaptiveBrightnessTrainingData::class.java.classLoader }
        when (request.what) {
            MSG_APPLY_ADAPTIVE_BRIGHTNESS -> {
                val nits = nitsAt(data.getFloat(KEY_LUX))
                if (nits == null) replyError(request, ErrorCode.EXECUTION_FAILED.code, "No brightness curve configured")
                else replySuccess(request, bundleOf(KEY_NITS to nits))
            }
            MSG_SAVE_TRAINING_DATA -> {
                val fineTune = data.getBoolean(KEY_FINE_TUNE)
                if (data.getBoolean(KEY_CLEAR_DATA, true)) chosen.clear()
                for (choice in data.getParcelableArrayList<AdaptiveBrightnessTrainingData>(KEY_TRAINING_DATA).orEmpty()) {
                    val current = nitsAt(choice.lux)
                    chosen[choice.lux] = if (fineTune && current != null) (current + choice.nits) / 2 else choice.nits
                }
                replySuccess(request, bundleOf(KEY_RESULT to AdaptiveBrightnessTrainingResult(curve())))
            }
            MSG_RESET_ADAPTIVE_BRIGHTNESS -> {
                chosen.clear()
                replySuccess(request, bundleOf(KEY_RESULT to AdaptiveBrightnessTrainingResult(curve())))
            }
            MSG_SET_CONFIG -> {
                configured = data.getParcelableArrayList<AdaptiveBrightnessConfigData>("config_data").orEmpty()
                    .map { AdaptiveBrightnessControlPoint(it.lux, it.nits) }
                replySuccess(request, bundleOf("config_result" to AdaptiveBrightnessConfigResult()))
            }
            else -> return false
        }
        return true
    }

    /** The configured points, each replaced by a user's choice at its lux, and those choices, by lux. */
    private fun curve() = (configured.filter { it.lux !in chosen } + chosen.map { AdaptiveBrightnessControlPoint(it.key, it.value) })
        .sortedBy { it.lux }

    private fun nitsAt(lux: Float): Float? {
        val curve = curve()
        val above = curve.indexOfFirst { it.lux >= lux }
        return when {
            curve.isEmpty() -> null
            above == -1 -> curve.last().nits
            above == 0 -> curve.first().nits
            else -> {
                val (low, high) = curve[above - 1] to curve[above]
                low.nits + (high.nits - low.nits) * (lux - low.lux) / (high.lux - low.lux)
            }
        }
    }
}
