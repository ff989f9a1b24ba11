// Stand-in for the AI service app's sketch model: answers SketchModel's requests with a pencil
// sketch of the image.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.sketch.model.SketchParams
import com.motorola.aiservices.controller.sketch.model.SketchResult
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import kotlin.math.abs
import kotlin.math.min

/** Draws the image's edges dark on white: each pixel's grey is how little its luminance changes to the right and below. */
class SketchProtocol : Protocol {
    override val useCases = setOf(UseCase.SKETCH)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != 1) return false
        request.data.classLoader = SketchParams::class.java.classLoader
        val image = request.data.getParcelable<SketchParams>("content")?.image
        if (image == null) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No image to sketch")
            return true
        }
        val width = image.width
        val luminance = BitmapPixels.of(image).map(BitmapPixels::luminance)
        val sketch = IntArray(luminance.size) { i ->
            val right = if (i % width < width - 1) luminance[i + 1] else luminance[i]
            val below = luminance.getOrElse(i + width) { luminance[i] }
            val grey = 255 - min(255, abs(luminance[i] - right) + abs(luminance[i] - below))
            BitmapPixels.rgb(grey, grey, grey)
        }
        replySuccess(request, bundleOf("result" to SketchResult(BitmapPixels.bitmap(sketch, width))))
        return true
    }
}
