/*
 * Checks ShapeRecognitionModel end to end and ShapeRecognitionHandler on its own. Strokes are
 * built from flat x,y lists. The bound model is expected to merge a square drawn in two strokes
 * into one RECTANGLE stroke, straighten a slightly bent stroke into a LINE, and reject an empty
 * list with a message. The handler test feeds Messages directly and shows which replies reach its
 * two callbacks.
 */
package com.motorola.aiservices.sdk.shaperecognition

import android.graphics.PointF
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.shaperecognition.model.ShapeLine
import com.motorola.aiservices.controller.shaperecognition.model.ShapeRecognitionParams
import com.motorola.aiservices.controller.shaperecognition.model.ShapeRecognitionResult
import com.motorola.aiservices.controller.shaperecognition.model.ShapeRecognitionType
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.shaperecognition.callback.ShapeRecognitionCallback
import com.motorola.aiservices.sdk.shaperecognition.connection.ShapeRecognitionHandler
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ShapeRecognitionModelTest {
    /**
     * Pairs consecutive floats into points, so stroke(0f, 0f, 40f, 42f) gives (0,0) and (40,42).
     * The count must be even, or the last chunk has one value and it[1] throws.
     */
    private fun stroke(vararg xy: Float) = ShapeLine(xy.toList().chunked(2).map { PointF(it[0], it[1]) })

    @Test
    fun strokesBecomeAShapeOrAnError() {
        val app = Host.boot()
        Host.installAiServices()
        val results = mutableListOf<Any?>()
        val model = ShapeRecognitionModel(app)
        model.bindToService(object : ShapeRecognitionCallback {
            override fun onBindResult(state: AIConnectionState) {
                results += state
            }

            override fun onShapeRecognitionResult(result: ShapeRecognitionResult) {
                results += result
            }

            override fun onShapeRecognitionError(errorInfo: ErrorInfo?) {
                results += errorInfo
            }
        })
        Host.awaitUntil { AIConnectionState.CONNECTED in results }
        // Clearing after CONNECTED leaves room for exactly the three replies awaited below.
        results.clear()
        // The second stroke starts at the first stroke's end (90,90) and ends at its start
        // (10,10), closing the outline. The expected result is a single five-point stroke with the
        // corner (90,90) listed once.
        val square = arrayListOf(stroke(10f, 10f, 90f, 10f, 90f, 90f), stroke(90f, 90f, 10f, 90f, 10f, 10f))
        model.applyShapeRecognition(ShapeRecognitionParams(100, 100, square))
        // The middle point (40,42) lies two units off the diagonal y = x, and the expected LINE
        // keeps only the end points (0,0) and (100,100).
        model.applyShapeRecognition(ShapeRecognitionParams(100, 100, arrayListOf(stroke(0f, 0f, 40f, 42f, 100f, 100f))))
        // An empty stroke list is expected back as INVALID_INPUT_PARAMS with the message "No
        // strokes to recognise".
        model.applyShapeRecognition(ShapeRecognitionParams(100, 100, arrayListOf()))
        Host.awaitUntil { results.size == 3 }
        assertEquals(
            listOf(
                ShapeRecognitionResult(ShapeRecognitionType.RECTANGLE, listOf(stroke(10f, 10f, 90f, 10f, 90f, 90f, 10f, 90f, 10f, 10f))),
                ShapeRecognitionResult(ShapeRecognitionType.LINE, listOf(stroke(0f, 0f, 100f, 100f))),
                ErrorInfo(ErrorCode.INVALID_INPUT_PARAMS, "No strokes to recognise"),
            ),
            results
        )
    }

    @Test
    fun handlerIgnoresAnOverloadReply() {
        Host.boot()
        val results = mutableListOf<Any>()
        // The first lambda receives a result and records only its type, while the second records
        // the ErrorInfo itself.
        val handler = ShapeRecognitionHandler({ results += it.type }, { results += it })
        // Of the three messages, only two add entries: one TOO_MANY_REQUESTS error with an empty
        // message, and then the result.
        handler.handleMessage(Message.obtain(null, -2))
        handler.handleMessage(Message.obtain(null, -1).apply { data = bundleOf("error_code" to 70) })
        // A success message with no data is expected to give a result of type UNKNOWN.
        handler.handleMessage(Message.obtain(null, 1))
        assertEquals(listOf(ErrorInfo(ErrorCode.TOO_MANY_REQUESTS, ""), ShapeRecognitionType.UNKNOWN), results)
    }
}
