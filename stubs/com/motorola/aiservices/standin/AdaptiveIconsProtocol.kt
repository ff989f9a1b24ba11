// Stand-in for the AI service app's adaptive-icons model: answers AdaptiveIconsModel's requests.
package com.motorola.aiservices.standin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase

/**
 * Shapes an icon: keeps its pixels inside a rounded square whose corner radius grows with the
 * adaptivity, from a square (0) to a circle (1), and clears the others.
 */
class AdaptiveIconsProtocol : Protocol {
    override val useCases = setOf(UseCase.ADAPTIVE_ICONS)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != MSG_ADAPTIVE_ICONS) return false
        val image = request.data.getParcelable<Bitmap>("image")
        val adaptivity = request.data.getFloat("adaptive_key")
        if (image == null || adaptivity !in 0f..1f) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "An icon and an adaptivity from 0 to 1 are needed")
            return true
        }
        val (width, height) = image.width to image.height
        val radius = adaptivity * minOf(width, height) / 2
        val pixels = IntArray(width * height).also { image.getPixels(it, 0, width, 0, 0, width, height) }
        for (y in 0 until height) for (x in 0 until width) {
            // How far the pixel's centre lies into a corner square, on each axis.
            val dx = maxOf(radius - (x + 0.5f), x + 0.5f - (width - radius), 0f)
            val dy = maxOf(radius - (y + 0.5f), y + 0.5f - (height - radius), 0f)
            if (dx * dx + dy * dy > radius * radius) pixels[y * width + x] = Color.TRANSPARENT
        }
        replySuccess(request, bundleOf("result" to Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)))
        return true
    }

    private companion object {
        const val MSG_ADAPTIVE_ICONS = 1
    }
}
