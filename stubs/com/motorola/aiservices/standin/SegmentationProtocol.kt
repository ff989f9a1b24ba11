// Stand-in for the AI service app's sky and background segmentation: answers SegmentationModel's
// requests with a mask made from the image's colours.
package com.motorola.aiservices.standin

import android.content.Context
import android.graphics.Color
import android.os.Message
import com.motorola.aiservices.controller.segmentation.model.SegmentationUseCase
import com.motorola.aiservices.sdk.model.UseCase
import kotlin.math.abs
import kotlin.math.max

/**
 * Answers both kinds on the sky binding. The mask is white where the kind's region is: the sky is
 * light pixels where blue leads; the foreground is what differs from the corners' mean colour.
 */
class SegmentationProtocol : Protocol {
    override val useCases = setOf(UseCase.SKY_SEGMENTATION, UseCase.BACKGROUND_SEGMENTATION)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        val kind = SegmentationUseCase.values().firstOrNull { it.what == request.what } ?: return false
        BitmapPixels.answer(request, "image") { image ->
            val corners = listOf(0 to 0, image.width - 1 to 0, 0 to image.height - 1, image.width - 1 to image.height - 1)
                .map { (x, y) -> image.getPixel(x, y) }
            val background = IntArray(3) { channel -> corners.sumOf { it shr (16 - 8 * channel) and 0xFF } / 4 }
            BitmapPixels.map(image) { color ->
                val inRegion = when (kind) {
                    SegmentationUseCase.SKY_SEGMENTATION ->
                        Color.blue(color) >= LIGHT && Color.blue(color) > max(Color.red(color), Color.green(color))
                    SegmentationUseCase.BACKGROUND_SEGMENTATION ->
                        (0..2).sumOf { abs((color shr (16 - 8 * it) and 0xFF) - background[it]) } > DIFFERENT
                }
                if (inRegion) Color.WHITE else Color.BLACK
            }
        }
        return true
    }

    private companion object {
        const val LIGHT = 128
        const val DIFFERENT = 48
    }
}
