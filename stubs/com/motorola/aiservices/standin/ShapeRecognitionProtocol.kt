// Stand-in for the AI service app's shape recognition: answers ShapeRecognitionModel's requests
// with the shape that the strokes' corners make.
package com.motorola.aiservices.standin

import android.content.Context
import android.graphics.PointF
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.shaperecognition.model.ShapeLine
import com.motorola.aiservices.controller.shaperecognition.model.ShapeRecognitionType
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.sin

/**
 * Joins the strokes into one path and keeps its corners (Ramer-Douglas-Peucker, to a twentieth of
 * the canvas). An open path is a line; a closed one is a triangle or a rectangle by its corners,
 * else a circle around its centre. The outline comes back as one line of points.
 */
class ShapeRecognitionProtocol : Protocol {
    override val useCases = setOf(UseCase.SHAPE_RECOGNITION)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != 1) return false
        request.data.classLoader = ShapeLine::class.java.classLoader
        val points = request.data.getParcelableArrayList<ShapeLine>("lines_list").orEmpty().flatMap { it.points }
        if (points.size < 2) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No strokes to recognise")
            return true
        }
        val tolerance = max(1f, max(request.data.getInt("width"), request.data.getInt("height")) / 20f)
        val corners = simplify(points, tolerance)
        val closed = points.size > 2 && hypot(points.first().x - points.last().x, points.first().y - points.last().y) <= 2 * tolerance
        val (type, outline) = when {
            !closed -> ShapeRecognitionType.LINE to listOf(points.first(), points.last())
            corners.size == 4 -> ShapeRecognitionType.TRIANGLE to corners
            corners.size == 5 -> ShapeRecognitionType.RECTANGLE to corners
            else -> ShapeRecognitionType.CIRCLE to circleAround(points)
        }
        replySuccess(request, bundleOf("shape_type" to type.ordinal).apply {
            putParcelableArrayList("shape_lines", arrayListOf(ShapeLine(outline)))
        })
        return true
    }

    /** The points of [points] that stand farther than [tolerance] from the line through their neighbours. */
    private fun simplify(points: List<PointF>, tolerance: Float): List<PointF> {
        if (points.size < 3) return points
        val farthest = (1 until points.size - 1).maxBy { distance(points[it], points.first(), points.last()) }
        if (distance(points[farthest], points.first(), points.last()) <= tolerance) return listOf(points.first(), points.last())
        return simplify(points.subList(0, farthest + 1), tolerance).dropLast(1) +
            simplify(points.subList(farthest, points.size), tolerance)
    }

    /** The distance from [point] to the segment from [start] to [end]. */
    private fun distance(point: PointF, start: PointF, end: PointF): Float {
        val dx = end.x - start.x
        val dy = end.y - start.y
        val length = dx * dx + dy * dy
        val along = if (length == 0f) 0f else (((point.x - start.x) * dx + (point.y - start.y) * dy) / length).coerceIn(0f, 1f)
        return hypot(point.x - start.x - along * dx, point.y - start.y - along * dy)
    }

    /** A closed ring of points on the circle at the points' centre, through their mean distance from it. */
    private fun circleAround(points: List<PointF>): List<PointF> {
        val centre = PointF(points.map { it.x }.average().toFloat(), points.map { it.y }.average().toFloat())
        val radius = points.map { hypot(it.x - centre.x, it.y - centre.y) }.average()
        return (0..CIRCLE_POINTS).map {
            val angle = 2 * PI * it / CIRCLE_POINTS
            PointF((centre.x + radius * cos(angle)).toFloat(), (centre.y + radius * sin(angle)).toFloat())
        }
    }

    private companion object {
        const val CIRCLE_POINTS = 24
    }
}
