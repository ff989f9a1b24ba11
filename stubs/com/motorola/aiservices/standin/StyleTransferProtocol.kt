// Stand-in for the AI service app's style transfer: answers StyleTransferModel's requests with the
// content image painted in the reference image's colour.
package com.motorola.aiservices.standin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Message
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase

/** Keeps the content's light and shade and takes the reference's mean colour: white becomes that colour. */
class StyleTransferProtocol : Protocol {
    override val useCases = setOf(UseCase.STYLE_TRANSFER)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != 1) return false
        val reference = request.data.getParcelable<Bitmap>("reference_image")
        if (reference == null) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No reference image")
            return true
        }
        val style = BitmapPixels.of(reference)
        val mean = listOf(Color::red, Color::green, Color::blue).map { channel -> style.sumOf { channel(it) } / style.size }
        BitmapPixels.answer(request, "content_image") { content ->
            BitmapPixels.map(content) { color ->
                val light = BitmapPixels.luminance(color)
                BitmapPixels.rgb(light * mean[0] / 255, light * mean[1] / 255, light * mean[2] / 255)
            }
        }
        return true
    }
}
