// Stand-in for the AI service app's wrinkle removal: answers WrinkleRemovalModel's requests with
// the image's fine creases smoothed away and its edges kept.
package com.motorola.aiservices.standin

import android.content.Context
import android.graphics.Color
import android.os.Message
import com.motorola.aiservices.sdk.model.UseCase
import kotlin.math.abs

/** Each pixel becomes the mean of the pixels around it (itself included) whose channels all differ from it by [CREASE] at most. */
class WrinkleRemovalProtocol : Protocol {
    override val useCases = setOf(UseCase.WRINKLE_REMOVAL)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != 1) return false
        BitmapPixels.answer(request, "image") { image ->
            val width = image.width
            val height = image.height
            val pixels = BitmapPixels.of(image)
            val channels = listOf(Color::red, Color::green, Color::blue)
            BitmapPixels.bitmap(IntArray(pixels.size) { i ->
                val near = (-1..1).flatMap { dy -> (-1..1).map { dx -> (i % width + dx) to (i / width + dy) } }
                    .filter { (x, y) -> x in 0 until width && y in 0 until height }
                    .map { (x, y) -> pixels[y * width + x] }
                    .filter { other -> channels.all { abs(it(other) - it(pixels[i])) <= CREASE } }
                val (red, green, blue) = channels.map { channel -> near.sumOf { channel(it) } / near.size }
                BitmapPixels.rgb(red, green, blue)
            }, width)
        }
        return true
    }

    private companion object {
        const val CREASE = 40
    }
}
