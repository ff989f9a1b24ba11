// Stand-in for the AI service app's handwriting-math model: answers HandwritingMathModel's requests.
package com.motorola.aiservices.standin

import android.content.Context
import android.graphics.RectF
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.handwritingmath.model.segment.HandwritingMathSegment
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import kotlin.math.hypot

/**
 * Reads an expression from its strokes (x, y pairs), left to right: a closed loop is "0", a flat
 * stroke "-", an upright one "1", any other "?"; a "-" crossed by a "1" is "+", and two "-" one
 * above the other are "=".
 */
class HandwritingMathProtocol : Protocol {
    override val useCases = setOf(UseCase.HANDWRITING_MATH)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != MSG_DETECT) return false
        request.data.classLoader = HandwritingMathSegment::class.java.classLoader
        val strokes = request.data.getParcelableArrayList<HandwritingMathSegment>("segments").orEmpty().map { it.points }
        if (strokes.isEmpty() || strokes.any { it.size < 4 || it.size % 2 != 0 }) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "Strokes of two points or more are needed")
            return true
        }
        val symbols = strokes.map { points ->
            val xs = points.filterIndexed { i, _ -> i % 2 == 0 }
            val ys = points.filterIndexed { i, _ -> i % 2 == 1 }
            val box = RectF(xs.min(), ys.min(), xs.max(), ys.max())
            val size = maxOf(box.width(), box.height())
            val symbol = when {
                hypot(xs.last() - xs.first(), ys.last() - ys.first()) < size / 5 -> "0"
                box.width() > 2 * box.height() -> "-"
                box.height() > 2 * box.width() -> "1"
                else -> "?"
            }
            symbol to box
        }.sortedBy { it.second.left }.toMutableList()
        val expression = StringBuilder()
        while (symbols.isNotEmpty()) {
            val (symbol, box) = symbols.removeAt(0)
            // The next stroke that overlaps this one across: a cross or a second bar.
            val partner = symbols.firstOrNull { it.second.left < box.right && box.left < it.second.right }
            expression.append(
                when {
                    partner != null && setOf(symbol, partner.first) == setOf("-", "1") -> "+".also { symbols.remove(partner) }
                    partner != null && symbol == "-" && partner.first == "-" -> "=".also { symbols.remove(partner) }
                    else -> symbol
                }
            )
        }
        replySuccess(request, bundleOf("result" to expression.toString()))
        return true
    }

    private companion object {
        const val MSG_DETECT = 1
    }
}
