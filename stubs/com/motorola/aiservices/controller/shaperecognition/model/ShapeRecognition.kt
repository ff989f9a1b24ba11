// Stand-in for the AI service app's shared shape-recognition classes: strokes in, a shape out.
package com.motorola.aiservices.controller.shaperecognition.model

import android.graphics.PointF
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One stroke, or one line of a recognised shape: its points in order. */
@Parcelize
data class ShapeLine(val points: List<PointF>) : Parcelable

/** The strokes drawn on a canvas of [width] by [height]. */
data class ShapeRecognitionParams(val width: Int, val height: Int, val lines: ArrayList<ShapeLine>)

/** The recognised shape; the service sends the type as its ordinal. */
enum class ShapeRecognitionType {
    UNKNOWN,
    LINE,
    TRIANGLE,
    RECTANGLE,
    CIRCLE,
}

/** The recognised shape's type and its clean outline. */
data class ShapeRecognitionResult(val type: ShapeRecognitionType, val lines: List<ShapeLine>)
