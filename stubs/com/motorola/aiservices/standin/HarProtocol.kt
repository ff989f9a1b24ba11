// Stand-in for the AI service app's human-activity-recognition models: answers HARModel's and
// HarTransition's sensor windows with the activity they show.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Message
import android.os.SystemClock
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.har.model.HARResult
import com.motorola.aiservices.controller.har.model.TransitionType
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.sqrt

/**
 * The activity of a window: still when neither the acceleration's magnitude nor the rotation moves
 * much, walking when the acceleration swings moderately, running beyond. Transitions compare each
 * window's activity with the one before: the old one is exited and the new one entered.
 */
class HarProtocol : Protocol {
    override val useCases = setOf(UseCase.HAR, UseCase.HAR_TRANSITION)
    private var lastActivity: HARResult? = null

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != MSG_HAR) return false
        val axes = AXES.map { request.data.getFloatArray(it) }
        if (axes.any { axis -> axis == null || axis.any { !it.isFinite() } }) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "Each axis needs finite samples")
            return true
        }
        val activity = activity(axes.requireNoNulls())
        if (useCase == UseCase.HAR) {
            replySuccess(request, bundleOf(RESULT_KEY to activity.ordinal))
            return true
        }
        val now = SystemClock.elapsedRealtimeNanos()
        val events = JSONArray()
        if (activity != lastActivity) {
            lastActivity?.let { events.put(event(it, TransitionType.EXIT, now)) }
            events.put(event(activity, TransitionType.ENTER, now))
            lastActivity = activity
        }
        replySuccess(request, bundleOf(RESULT_KEY to JSONObject().put("transition_result", events).toString()))
        return true
    }

    private fun activity(axes: List<FloatArray>): HARResult {
        val (ax, ay, az) = axes
        val (gx, gy, gz) = axes.drop(3)
        val acceleration = ax.indices.map { sqrt(ax[it] * ax[it] + ay[it] * ay[it] + az[it] * az[it]) }
        val mean = acceleration.average()
        val swing = sqrt(acceleration.sumOf { (it - mean) * (it - mean) } / acceleration.size)
        val rotation = gx.indices.map { sqrt(gx[it] * gx[it] + gy[it] * gy[it] + gz[it] * gz[it]) }.average()
        return when {
            swing < STILL_SWING && rotation < STILL_ROTATION -> HARResult.STILL
            swing < WALKING_SWING -> HARResult.WALKING
            else -> HARResult.RUNNING
        }
    }

    private fun event(activity: HARResult, type: TransitionType, elapsedNanos: Long) = JSONObject()
        .put("activity_name", activity.name).put("transition_type", type.name).put("elapsed_nano_realtime", elapsedNanos)

    private companion object {
        const val MSG_HAR = 1
        const val RESULT_KEY = "result"
        val AXES = listOf("accelerometer", "gyroscope").flatMap { sensor -> listOf("x", "y", "z").map { "${sensor}_${it}_key" } }

        /** Standard deviation of the acceleration's magnitude, m/s². */
        const val STILL_SWING = 0.5
        const val WALKING_SWING = 3.0

        /** Mean rotation speed, rad/s. */
        const val STILL_ROTATION = 0.5
    }
}
