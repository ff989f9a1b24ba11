// Stand-in for the AI service app's optimized-charging model: answers OptimizedChargingModel's
// requests, predicting the charger's plug-out from the charges it was told of.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Message
import android.os.SystemClock
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.optimizedcharging.model.BatteryChargeUserPattern
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.optimizedcharging.connection.GetUserPatternResponseHandler.Companion.KEY_USER_PATTERNS
import com.motorola.aiservices.sdk.optimizedcharging.connection.PredictResponseHandler.Companion.KEY_PREDICTED_PLUG_OUT_TS
import com.motorola.aiservices.sdk.optimizedcharging.data.PEStatus.Companion.PE_FAILED
import com.motorola.aiservices.sdk.optimizedcharging.data.PEStatus.Companion.PE_STATUS_NONE
import com.motorola.aiservices.sdk.optimizedcharging.data.PEStatus.Companion.PE_STATUS_PREDICTION_ALREADY_ENABLED
import com.motorola.aiservices.sdk.optimizedcharging.data.PEStatus.Companion.PE_STATUS_PREDICTION_NOT_ENABLED
import com.motorola.aiservices.sdk.optimizedcharging.data.PEStatus.Companion.PE_STATUS_TRAINING_NOT_COMPLETED
import com.motorola.aiservices.sdk.optimizedcharging.data.PEStatus.Companion.PE_SUCCESS
import com.motorola.aiservices.sdk.optimizedcharging.message.OptimizedChargingMessage.Companion.KEY_CHARGER_PLUGIN_TS
import com.motorola.aiservices.sdk.optimizedcharging.message.OptimizedChargingMessage.Companion.MSG_GET_USER_PATTERNS
import com.motorola.aiservices.sdk.optimizedcharging.message.OptimizedChargingMessage.Companion.MSG_PREDICT
import com.motorola.aiservices.sdk.optimizedcharging.message.OptimizedChargingMessage.Companion.MSG_RESET_MODEL
import com.motorola.aiservices.sdk.optimizedcharging.message.OptimizedChargingMessage.Companion.MSG_SUBSCRIBE
import com.motorola.aiservices.sdk.optimizedcharging.message.OptimizedChargingMessage.Companion.MSG_UNSUBSCRIBE
import com.motorola.aiservices.sdk.optimizedcharging.message.OptimizedChargingMessage.Companion.MSG_UPDATE_CHARGER_PLUG_OUT

/**
 * A predict request gives the plug-in time of a charge and the plug-out message ends it; each such
 * charge is learnt, timed on the elapsed-realtime clock. A charge is predicted to last as long as
 * the learnt ones did on average.
 */
class OptimizedChargingProtocol : Protocol {
    override val useCases = setOf(UseCase.OPTIMIZED_CHARGING)
    private var enabled = false
    /** The plug-in time of the charge going on, and the elapsed realtime when it was given. */
    private var pluggedIn: Pair<Long, Long>? = null
    private val charges = ArrayList<BatteryChargeUserPattern>()

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        when (request.what) {
            MSG_SUBSCRIBE -> {
                replySuccess(request, status(if (enabled) PE_STATUS_PREDICTION_ALREADY_ENABLED else PE_STATUS_NONE))
                enabled = true
            }
            MSG_UNSUBSCRIBE -> {
                replySuccess(request, status(if (enabled) PE_STATUS_NONE else PE_STATUS_PREDICTION_NOT_ENABLED))
                enabled = false
            }
            MSG_PREDICT -> predict(request)
            MSG_GET_USER_PATTERNS -> replySuccess(
                request,
                status(if (charges.isEmpty()) PE_STATUS_TRAINING_NOT_COMPLETED else PE_STATUS_NONE)
                    .apply { putParcelableArrayList(KEY_USER_PATTERNS, ArrayList(charges)) }
            )
            MSG_RESET_MODEL -> {
                charges.clear()
                replySuccess(request, status(PE_STATUS_NONE))
            }
            MSG_UPDATE_CHARGER_PLUG_OUT -> {
                pluggedIn?.let { (pluginTs, given) -> charges += BatteryChargeUserPattern(pluginTs, pluginTs + SystemClock.elapsedRealtime() - given) }
                pluggedIn = null
                replySuccess(request, status(PE_STATUS_NONE))
            }
            else -> return false
        }
        return true
    }

    private fun predict(request: Message) {
        val pluginTs = request.data.getLong(KEY_CHARGER_PLUGIN_TS)
        if (pluginTs <= 0) return replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No plug-in time")
        if (!enabled) return replySuccess(request, status(PE_STATUS_PREDICTION_NOT_ENABLED))
        pluggedIn = pluginTs to SystemClock.elapsedRealtime()
        if (charges.isEmpty()) return replySuccess(request, status(PE_STATUS_TRAINING_NOT_COMPLETED))
        val duration = charges.map { it.plugoutTs - it.pluginTs }.average().toLong()
        replySuccess(request, status(PE_STATUS_NONE).apply { putLong(KEY_PREDICTED_PLUG_OUT_TS, pluginTs + duration) })
    }

    /** PE_SUCCESS with no status code, else PE_FAILED with [code]. */
    private fun status(code: Int) =
        bundleOf("status" to (if (code == PE_STATUS_NONE) PE_SUCCESS else PE_FAILED), "statusCode" to code)
}
