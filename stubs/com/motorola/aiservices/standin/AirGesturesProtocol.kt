// Stand-in for the AI service app's air-gestures model: answers AirGesturesModel's requests.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.airgestures.model.AirGesturesParams
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import kotlin.math.abs

/**
 * Tells a swipe from the hand's successive positions over the sensor (x, y each): the larger
 * movement from the first to the last position gives the direction, and one under
 * [MIN_TRAVEL] is no gesture.
 */
class AirGesturesProtocol : Protocol {
    override val useCases = setOf(UseCase.AIR_GESTURES)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != MSG_AIR_GESTURES) return false
        request.data.classLoader = AirGesturesParams::class.java.classLoader
        val positions = request.data.getParcelableArrayList<AirGesturesParams>("air_gestures").orEmpty().map { it.coordinates }
        if (positions.size < 2 || positions.any { it.size < 2 }) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "At least two positions of x and y are needed")
            return true
        }
        val dx = positions.last()[0] - positions.first()[0]
        val dy = positions.last()[1] - positions.first()[1]
        val gesture = when {
            maxOf(abs(dx), abs(dy)) < MIN_TRAVEL -> NONE
            abs(dx) >= abs(dy) -> if (dx > 0) SWIPE_RIGHT else SWIPE_LEFT
            else -> if (dy > 0) SWIPE_DOWN else SWIPE_UP
        }
        replySuccess(request, bundleOf("result" to gesture))
        return true
    }

    companion object {
        private const val MSG_AIR_GESTURES = 1
        private const val MIN_TRAVEL = 20

        /** The gesture codes of the reply. */
        const val NONE = 0
        const val SWIPE_LEFT = 1
        const val SWIPE_RIGHT = 2
        const val SWIPE_UP = 3
        const val SWIPE_DOWN = 4
    }
}
