// Stand-in for the AI service app's sepia and black-and-white effects: answers
// StyleTransferAltModel's requests with the effect applied to the image.
package com.motorola.aiservices.standin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Message
import com.motorola.aiservices.controller.styletransferalt.model.DefinitionType
import com.motorola.aiservices.controller.styletransferalt.model.StyleTransferAltUseCase
import com.motorola.aiservices.sdk.model.UseCase
import kotlin.math.max

/**
 * Answers all three effects on the sepia binding: sepia tones, plain grey, or "art" black and
 * white (split at the mean luminance). STANDARD definition gives half the input's size.
 */
class StyleTransferAltProtocol : Protocol {
    override val useCases = setOf(UseCase.AI_SEPIA, UseCase.BW_ART, UseCase.BW_REGULAR)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        val effect = StyleTransferAltUseCase.values().firstOrNull { it.what == request.what } ?: return false
        val definition = DefinitionType.values().getOrElse(request.data.getInt("definition_type")) { DefinitionType.HIGH }
        BitmapPixels.answer(request, "content_image") { content ->
            val divisor = if (definition == DefinitionType.STANDARD) 2 else 1
            val image = Bitmap.createScaledBitmap(content, max(1, content.width / divisor), max(1, content.height / divisor), true)
            val meanLight = BitmapPixels.of(image).map(BitmapPixels::luminance).average()
            BitmapPixels.map(image) { color ->
                val (red, green, blue) = Triple(Color.red(color), Color.green(color), Color.blue(color))
                val light = BitmapPixels.luminance(color)
                when (effect) {
                    StyleTransferAltUseCase.AI_SEPIA -> BitmapPixels.rgb(
                        .393 * red + .769 * green + .189 * blue,
                        .349 * red + .686 * green + .168 * blue,
                        .272 * red + .534 * green + .131 * blue,
                    )
                    StyleTransferAltUseCase.BW_REGULAR -> BitmapPixels.rgb(light, light, light)
                    StyleTransferAltUseCase.BW_ART -> if (light > meanLight) Color.WHITE else Color.BLACK
                }
            }
        }
        return true
    }
}
