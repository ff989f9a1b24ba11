// Stand-in for the AI service app's content-obfuscation model: answers ContentObfuscationModel's
// requests.
package com.motorola.aiservices.standin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.contentobfuscation.model.ContentObfuscationResult
import com.motorola.aiservices.controller.contentobfuscation.model.SensitiveAreas
import com.motorola.aiservices.controller.contentobfuscation.model.SocialNetworkClassification
import com.motorola.aiservices.controller.contentobfuscation.model.SocialNetworkPreDetection
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase

/**
 * Works on screenshots: content is what differs from the background (the commonest colour), in
 * boxes split at gaps of more than [GAP] pixels. Square boxes are icons, wider ones words, and a
 * row's words make a text. Obfuscating fills each box with its mean colour; the social network
 * is the one whose brand colour the top bar shows.
 */
class ContentObfuscationProtocol : Protocol {
    override val useCases = setOf(UseCase.CONTENT_OBFUSCATION)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what !in MSG_CONTENT_OBFUSCATION..MSG_GET_SENSITIVE_AREAS) return false
        request.data.classLoader = SocialNetworkPreDetection::class.java.classLoader
        val image = request.data.getParcelable<Bitmap>("image")
        if (image == null) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "An image is needed")
            return true
        }
        val pixels = IntArray(image.width * image.height).also { image.getPixels(it, 0, image.width, 0, 0, image.width, image.height) }
        val result = when (request.what) {
            MSG_CONTENT_OBFUSCATION -> {
                for (box in boxes(pixels, image.width)) {
                    val mean = mean(pixels, image.width, box)
                    for (y in box.top until box.bottom) pixels.fill(mean, y * image.width + box.left, y * image.width + box.right)
                }
                ContentObfuscationResult(bitmap = Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888))
            }
            MSG_CLASSIFY_SOCIAL_NETWORK -> {
                val bar = mean(pixels, image.width, Rect(0, 0, image.width, maxOf(1, image.height / 10)))
                val network = NETWORKS.entries.firstOrNull { distance(it.value, bar) < SAME_COLOUR }?.key
                ContentObfuscationResult(networkClassification = SocialNetworkClassification(network != null, network))
            }
            MSG_PRE_DETECT_BOUNDING_BOXES -> {
                val boxes = boxes(pixels, image.width)
                ContentObfuscationResult(networkPreDetection = SocialNetworkPreDetection(boxes.isNotEmpty(), boxes))
            }
            else -> {
                val given = request.data.getParcelable<SocialNetworkPreDetection>("predetection")
                val (icons, words) = (given?.yoloDetections ?: boxes(pixels, image.width)).partition { it.width() * 2 <= it.height() * 3 }
                val texts = words.groupBy { it.top to it.bottom }.values.map { row -> Rect(row.first()).apply { row.forEach { union(it) } } }
                ContentObfuscationResult(senstiveAreas = SensitiveAreas(icons, texts, icons + texts, words))
            }
        }
        replySuccess(request, bundleOf("result" to result))
        return true
    }

    /** The content boxes: runs of rows with content, each split at its column gaps. */
    private fun boxes(pixels: IntArray, width: Int): List<Rect> {
        val height = pixels.size / width
        val background = pixels.toList().groupingBy { it }.eachCount().maxBy { it.value }.key
        fun content(x: Int, y: Int) = pixels[y * width + x] != background
        val boxes = mutableListOf<Rect>()
        var top = -1
        for (y in 0..height) {
            val filled = y < height && (0 until width).any { content(it, y) }
            if (filled && top < 0) top = y
            if (filled || top < 0) continue
            var left = -1
            var right = -1
            for (x in 0..width) {
                if (x < width && (top until y).any { content(x, it) }) {
                    if (left < 0) left = x
                    right = x
                } else if (left >= 0 && (x - right > GAP || x == width)) {
                    boxes += Rect(left, top, right + 1, y)
                    left = -1
                }
            }
            top = -1
        }
        return boxes
    }

    private fun mean(pixels: IntArray, width: Int, box: Rect): Int {
        val colours = (box.top until box.bottom).flatMap { y -> (box.left until box.right).map { pixels[y * width + it] } }
        return Color.rgb(colours.map(Color::red).average().toInt(), colours.map(Color::green).average().toInt(), colours.map(Color::blue).average().toInt())
    }

    private fun distance(a: Int, b: Int) =
        maxOf(Math.abs(Color.red(a) - Color.red(b)), Math.abs(Color.green(a) - Color.green(b)), Math.abs(Color.blue(a) - Color.blue(b)))

    private companion object {
        const val MSG_CONTENT_OBFUSCATION = 1
        const val MSG_CLASSIFY_SOCIAL_NETWORK = 2
        const val MSG_PRE_DETECT_BOUNDING_BOXES = 3
        const val MSG_GET_SENSITIVE_AREAS = 4
        const val GAP = 3
        const val SAME_COLOUR = 24
        /** The networks told apart, by the colour of their top bar. */
        val NETWORKS = mapOf("Facebook" to 0xFF1877F2.toInt(), "WhatsApp" to 0xFF075E54.toInt(), "Snapchat" to 0xFFFFFC00.toInt(), "Reddit" to 0xFFFF4500.toInt())
    }
}
