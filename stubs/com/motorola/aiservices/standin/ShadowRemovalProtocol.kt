// Stand-in for the AI service app's shadow removal: answers ShadowRemovalModel's requests with
// the image's lighting evened out.
package com.motorola.aiservices.standin

import android.content.Context
import android.graphics.Color
import android.os.Message
import com.motorola.aiservices.sdk.model.UseCase
import kotlin.math.max
import kotlin.math.min

/**
 * Takes the brightest luminance around each pixel (an eighth of the image's size away at most) as
 * the light falling there, and scales the pixel as if that light were full white.
 */
class ShadowRemovalProtocol : Protocol {
    override val useCases = setOf(UseCase.SHADOW_REMOVAL)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != 1) return false
        BitmapPixels.answer(request, "image") { image ->
            val width = image.width
            val height = image.height
            val pixels = BitmapPixels.of(image)
            val luminance = pixels.map(BitmapPixels::luminance)
            val reach = max(1, max(width, height) / 8)
            BitmapPixels.bitmap(IntArray(pixels.size) { i ->
                val x = i % width
                val y = i / width
                var light = 1
                for (around in max(0, y - reach)..min(height - 1, y + reach)) {
                    for (across in max(0, x - reach)..min(width - 1, x + reach)) {
                        light = max(light, luminance[around * width + across])
                    }
                }
                val gain = 255f / light
                val color = pixels[i]
                BitmapPixels.rgb(Color.red(color) * gain, Color.green(color) * gain, Color.blue(color) * gain)
            }, width)
        }
        return true
    }
}
