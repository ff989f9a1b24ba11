// Stand-in for the AI service app's image models (cropping, zoom, blur, brightness, cartoon, drawing
// and eyeglass and face detection, fashion style transfer, icons, captions, quality, magic touch,
// object detection and extraction, people or nature): plain image arithmetic on the request's input
// in place of the neural models.
package com.motorola.aiservices.standin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.os.SharedMemory
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.aicropping.model.AiCroppingResult
import com.motorola.aiservices.controller.fashionstyletransfer.model.FashionStyleTransferParams
import com.motorola.aiservices.controller.fashionstyletransfer.model.FashionStyleTransferResult
import com.motorola.aiservices.controller.magictouch.model.MagicTouchParams
import com.motorola.aiservices.controller.mlfacedetection.model.MlFace
import com.motorola.aiservices.controller.objectdetection.model.ObjectDetectionResult
import com.motorola.aiservices.controller.objectextraction.model.ObjectExtractionParams
import com.motorola.aiservices.controller.objectextraction.model.ObjectExtractionResult
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.magictouch.message.MagicTouchMessagePreparing
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.objectextraction.message.ObjectExtractionMessagePreparing
import java.io.File
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Answers each image request from the pixels it is sent. The background is the colour of the
 * top-left pixel; every other pixel is foreground. Images under 2x2 are refused as invalid input.
 */
class ImageProtocol : Protocol {
    override val useCases = setOf(
        UseCase.AI_CROPPING, UseCase.AI_ZOOM, UseCase.BLUR, UseCase.BRIGHTNESS, UseCase.CARTOON_GAN,
        UseCase.DRAWING_CLASSIFICATION, UseCase.EYEGLASS_DETECTION, UseCase.FACE_DETECTION,
        UseCase.FASHION_STYLE_TRANSFER, UseCase.ICON_GENERATOR, UseCase.IMAGE_CAPTION, UseCase.IMAGE_QUALITY,
        UseCase.MAGIC_TOUCH, UseCase.OBJECT_DETECTION, UseCase.OBJECT_EXTRACTION, UseCase.PEOPLE_NATURE_CLASSIFIER,
    )

    private class Refused(val code: ErrorCode, message: String) : Exception(message)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        val data = request.data
        val fashion = useCase == UseCase.FASHION_STYLE_TRANSFER
        if (request.what != 1 && !(fashion && request.what in 2..5)) return false
        val result = try {
            when (useCase) {
                UseCase.AI_CROPPING -> crop(data)
                UseCase.AI_ZOOM -> zoom(context, image(data, "image"), data.getInt("frames_number"))
                UseCase.BLUR -> bundleOf("result" to blur(image(data, "image"), data.getFloat("blur_level").roundToInt()))
                UseCase.BRIGHTNESS -> bundleOf("result" to brightness(image(data, "image"), data))
                UseCase.CARTOON_GAN -> bundleOf("output_image" to posterize(image(data, "input_image")))
                UseCase.DRAWING_CLASSIFICATION -> classifyDrawing(data.getParcelable("image"))
                UseCase.EYEGLASS_DETECTION -> bundleOf("result" to eyeglasses(image(data, "image")))
                UseCase.FACE_DETECTION -> Bundle().apply {
                    putParcelableArrayList("recognized_faces", ArrayList(listOfNotNull(foreground(image(data, "image"))?.let(::MlFace))))
                }
                UseCase.FASHION_STYLE_TRANSFER -> fashion(request, data.getParcelable("input"))
                UseCase.ICON_GENERATOR -> bundleOf("result" to icon(data.getString("bitmap")))
                UseCase.IMAGE_CAPTION -> bundleOf("result" to caption(image(data, "bitmap")))
                UseCase.IMAGE_QUALITY -> bundleOf("result" to sharpness(image(data, "bitmap")))
                UseCase.MAGIC_TOUCH -> bundleOf("result" to touchUp(data.getParcelable(MagicTouchMessagePreparing.CONTENT_KEY)))
                UseCase.OBJECT_DETECTION -> bundleOf("result" to ObjectDetectionResult(objects(image(data, "content"))))
                UseCase.OBJECT_EXTRACTION ->
                    bundleOf("result" to extract(data.getParcelable(ObjectExtractionMessagePreparing.CONTENT_KEY)))
                UseCase.PEOPLE_NATURE_CLASSIFIER -> peopleOrNature(image(data, "bitmap"))
                else -> return false
            }
        } catch (refused: Refused) {
            replyError(request, refused.code.code, refused.message!!)
            return true
        }
        replySuccess(request, result)
        return true
    }

    private fun image(data: Bundle, key: String) = valid(data.getParcelable(key))

    private fun valid(image: Bitmap?) = image?.takeIf { it.width >= 2 && it.height >= 2 }
        ?: throw Refused(ErrorCode.INVALID_INPUT_PARAMS, "The image is missing or smaller than 2x2")

    /**
     * Boxes around the foreground: [0] all of it; [1] and [2] as large as fits, in the shapes the
     * model scales them to: [1] portrait (height x pages by width), [2] landscape (width x pages by height).
     */
    private fun crop(data: Bundle): Bundle {
        val image = image(data, "bitmap")
        val width = data.getInt("output_width").toFloat()
        val height = data.getInt("output_height").toFloat()
        if (width <= 0 || height <= 0) throw Refused(ErrorCode.INVALID_INPUT_PARAMS, "No output size")
        val pages = if (data.getBoolean("single_page")) 1 else 2
        val bounds = foreground(image) ?: Rect(0, 0, image.width, image.height)
        val boxes = listOf(bounds, box(image, bounds, height * pages / width), box(image, bounds, width * pages / height))
        return Bundle().apply {
            putParcelableArrayList("result", ArrayList(boxes.map { AiCroppingResult(it.left, it.top, it.right, it.bottom) }))
        }
    }

    /** The largest box of [aspect] (width / height) in [image], centred on [around] as far as it fits. */
    private fun box(image: Bitmap, around: Rect, aspect: Float): Rect {
        val width = min(image.width.toFloat(), image.height * aspect).toInt()
        val height = min(image.height.toFloat(), image.width / aspect).toInt()
        val left = (around.centerX() - width / 2).coerceIn(0, image.width - width)
        val top = (around.centerY() - height / 2).coerceIn(0, image.height - height)
        return Rect(left, top, left + width, top + height)
    }

    /** [count] frames zooming into the centre up to twice, as PNG files; small images risk artifacts. */
    private fun zoom(context: Context, image: Bitmap, count: Int): Bundle {
        val folder = File(context.cacheDir, "ai_zoom").apply { mkdirs() }
        val frames = (0 until count).map { index ->
            val scale = 1 + index.toFloat() / count
            val width = (image.width / scale).toInt()
            val height = (image.height / scale).toInt()
            val part = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height)
            val file = File(folder, "frame_$index.png")
            file.outputStream().use { Bitmap.createScaledBitmap(part, image.width, image.height, false).compress(Bitmap.CompressFormat.PNG, 100, it) }
            Uri.fromFile(file)
        }
        val side = min(image.width, image.height)
        return Bundle().apply {
            putParcelableArrayList("frames", ArrayList(frames))
            putString("risk_of_artifacts", if (side < 256) "HIGH" else if (side < 1024) "MEDIUM" else "LOW")
        }
    }

    /** Each pixel the mean of the square of [radius] around it. */
    private fun blur(image: Bitmap, radius: Int): Bitmap {
        val width = image.width
        val height = image.height
        val source = pixels(image)
        val r = radius.coerceAtLeast(0)
        return bitmap(width, height, IntArray(source.size) { i ->
            val x = i % width
            val y = i / width
            mean((max(0, y - r)..min(height - 1, y + r)).flatMap { row ->
                (max(0, x - r)..min(width - 1, x + r)).map { source[row * width + it] }
            })
        })
    }

    /** Each channel stretched around the middle by the contrast, then scaled by the brightness. */
    private fun brightness(image: Bitmap, data: Bundle): Bitmap {
        val contrast = data.getFloat("contrast_level")
        val brightness = data.getFloat("brightness_level")
        return map(image) { (((it - 128) * contrast + 128) * brightness).roundToInt().coerceIn(0, 255) }
    }

    /** Four levels per channel. */
    private fun posterize(image: Bitmap) = map(image) { it / 64 * 64 + 32 }

    /** A label from the shape of the ink (values above 0) on the 224x224 canvas. */
    private fun classifyDrawing(memory: SharedMemory?): Bundle {
        memory ?: throw Refused(ErrorCode.INVALID_INPUT_PARAMS, "No drawing")
        val values = memory.mapReadOnly().order(ByteOrder.nativeOrder()).asFloatBuffer()
        val side = 224
        val ink = (0 until side * side).filter { values.get(it) > 0 }
        if (ink.isEmpty()) throw Refused(ErrorCode.EXECUTION_FAILED, "Nothing is drawn")
        val width = ink.maxOf { it % side } - ink.minOf { it % side } + 1
        val height = ink.last() / side - ink.first() / side + 1
        val fill = ink.size.toFloat() / (width * height)
        val label = when {
            width >= 3 * height -> "horizontal line"
            height >= 3 * width -> "vertical line"
            fill >= 0.9f -> "square"
            fill >= 0.6f -> "circle"
            else -> "scribble"
        }
        return Bundle().apply { putStringArrayList("result", arrayListOf(label)) }
    }

    /** The share of dark pixels in the eye band, the second quarter of the rows. */
    private fun eyeglasses(image: Bitmap): Float {
        val band = pixels(image).toList().subList(image.height / 4 * image.width, image.height / 2 * image.width)
        return band.count { luma(it) < 64 }.toFloat() / band.size
    }

    private fun fashion(request: Message, params: FashionStyleTransferParams?): Bundle {
        val result = when (request.what) {
            1 -> valid(params?.content).let { content ->
                val halfWidth = content.width / 2
                val halfHeight = content.height / 2
                val patches = listOf(0 to 0, halfWidth to 0, 0 to halfHeight, halfWidth to halfHeight)
                    .map { (x, y) -> Bitmap.createBitmap(content, x, y, halfWidth, halfHeight) }
                FashionStyleTransferResult(null, patches, patches.map { mean(pixels(it).toList()) })
            }
            2 -> FashionStyleTransferResult(recolor(valid(params?.mat), params?.colorList.orEmpty().filterNotNull()), null, null)
            3 -> FashionStyleTransferResult(posterize(blur(valid(params?.mat), 1)), null, null)
            4 -> FashionStyleTransferResult(gray(valid(params?.mat)), null, null)
            else -> {
                val mat = valid(params?.mat)
                val steps = if (foreground(mat) == null) emptyList() else listOf({ posterize(blur(mat, 1)) }, { gray(mat) })
                val images = steps.mapIndexed { index, step ->
                    step().also {
                        val progress = FashionStyleTransferResult(null, null, listOf(100 * (index + 1) / steps.size))
                        replySuccess(request, bundleOf("result" to progress))
                    }
                }
                FashionStyleTransferResult(null, images, null)
            }
        }
        return bundleOf("result" to result)
    }

    /** The foreground painted in [colors], one row each in turn. */
    private fun recolor(image: Bitmap, colors: List<Int>): Bitmap {
        if (colors.isEmpty()) throw Refused(ErrorCode.INVALID_INPUT_PARAMS, "No colours")
        val source = pixels(image)
        return bitmap(image.width, image.height, IntArray(source.size) { i ->
            if (source[i] == source[0]) source[i] else colors[i / image.width % colors.size]
        })
    }

    private fun gray(image: Bitmap) = bitmap(image.width, image.height, pixels(image).map { luma(it) }
        .map { Color.rgb(it, it, it) }.toIntArray())

    /** A 48x48 icon in the colour the text names (else one picked from the text), with its initial. */
    private fun icon(text: String?): Bitmap {
        if (text.isNullOrBlank()) throw Refused(ErrorCode.INVALID_INPUT_PARAMS, "No text")
        val words = text.lowercase().split(Regex("\\W+"))
        val color = words.firstNotNullOfOrNull { runCatching { Color.parseColor(it) }.getOrNull() }
            ?: Color.HSVToColor(floatArrayOf(Math.floorMod(text.hashCode(), 360).toFloat(), 0.6f, 0.9f))
        return Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply {
            eraseColor(color)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { this.color = Color.WHITE; textSize = 32f; textAlign = Paint.Align.CENTER }
            Canvas(this).drawText(text.trim().take(1).uppercase(), 24f, 36f, paint)
        }
    }

    /** "a <colour> <shape> on a <colour> background", or "a plain <colour> image". */
    private fun caption(image: Bitmap): String {
        val source = pixels(image)
        val background = colorName(source[0])
        val bounds = foreground(image) ?: return "a plain $background image"
        val shape = if (abs(bounds.width() - bounds.height()) * 10 <= max(bounds.width(), bounds.height())) "square" else "rectangle"
        return "a ${colorName(mean(source.filter { it != source[0] }))} $shape on a $background background"
    }

    /** The mean luma step between horizontal neighbours, from 0 (flat) to 1. */
    private fun sharpness(image: Bitmap): Float {
        val source = pixels(image)
        val steps = source.indices.filter { it % image.width != image.width - 1 }
        return steps.sumOf { abs(luma(source[it + 1]) - luma(source[it])) }.toFloat() / (255f * steps.size)
    }

    /** Around each point, the pixels blended by the strength into the mean of a square twice as wide. */
    private fun touchUp(params: MagicTouchParams?): Bitmap {
        val image = valid(params?.inputImage)
        val width = image.width
        val source = pixels(image)
        val result = source.copyOf()
        val radius = max(1, min(width, image.height) / 8)
        for ((px, py) in params!!.pointsOfInterest) {
            val x = px.roundToInt()
            val y = py.roundToInt()
            val target = mean(source.indices.filter { abs(it % width - x) <= 2 * radius && abs(it / width - y) <= 2 * radius }.map { source[it] })
            for (i in source.indices.filter { abs(it % width - x) <= radius && abs(it / width - y) <= radius }) {
                result[i] = blend(result[i], target, params.strength.coerceIn(0f, 1f))
            }
        }
        return bitmap(width, image.height, result)
    }

    /** The 4-connected regions of foreground, as boxes. */
    private fun objects(image: Bitmap): List<Rect> {
        val width = image.width
        val source = pixels(image)
        val seen = BooleanArray(source.size)
        val boxes = mutableListOf<Rect>()
        for (start in source.indices) {
            if (seen[start] || source[start] == source[0]) continue
            val box = Rect(start % width, start / width, start % width + 1, start / width + 1)
            val todo = ArrayDeque(listOf(start)).also { seen[start] = true }
            while (todo.isNotEmpty()) {
                val i = todo.removeLast()
                box.union(i % width, i / width)
                box.union(i % width + 1, i / width + 1)
                val next = listOfNotNull(i - width, i + width, (i - 1).takeIf { i % width > 0 }, (i + 1).takeIf { (i + 1) % width > 0 })
                for (n in next.filter { it in source.indices && !seen[it] && source[it] != source[0] }) {
                    seen[n] = true
                    todo += n
                }
            }
            boxes += box
        }
        return boxes
    }

    /** The foreground cut out, its background made transparent. */
    private fun extract(params: ObjectExtractionParams?): ObjectExtractionResult {
        val image = valid(params?.image)
        val bounds = foreground(image) ?: throw Refused(ErrorCode.EXECUTION_FAILED, "No object found")
        val background = image.getPixel(0, 0)
        val part = pixels(Bitmap.createBitmap(image, bounds.left, bounds.top, bounds.width(), bounds.height()))
        return ObjectExtractionResult(bitmap(bounds.width(), bounds.height(), part.map { if (it == background) Color.TRANSPARENT else it }.toIntArray()))
    }

    /** "nature" when most pixels are mostly green or blue, else "people"; the confidence is that share. */
    private fun peopleOrNature(image: Bitmap): Bundle {
        val source = pixels(image)
        val nature = source.count { max(Color.green(it), Color.blue(it)) > Color.red(it) }.toFloat() / source.size
        return if (nature >= 0.5f) bundleOf("type" to "nature", "confidence" to nature)
        else bundleOf("type" to "people", "confidence" to 1 - nature)
    }

    private fun foreground(image: Bitmap): Rect? {
        val source = pixels(image)
        val inside = source.indices.filter { source[it] != source[0] }
        if (inside.isEmpty()) return null
        val width = image.width
        return Rect(inside.minOf { it % width }, inside.first() / width, inside.maxOf { it % width } + 1, inside.last() / width + 1)
    }

    private fun pixels(image: Bitmap) = IntArray(image.width * image.height).also {
        image.getPixels(it, 0, image.width, 0, 0, image.width, image.height)
    }

    private fun bitmap(width: Int, height: Int, pixels: IntArray) = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)

    private fun map(image: Bitmap, channel: (Int) -> Int) = bitmap(image.width, image.height, pixels(image).map {
        Color.argb(Color.alpha(it), channel(Color.red(it)), channel(Color.green(it)), channel(Color.blue(it)))
    }.toIntArray())

    private fun mean(colors: List<Int>) = Color.argb(
        colors.sumOf { Color.alpha(it) } / colors.size, colors.sumOf { Color.red(it) } / colors.size,
        colors.sumOf { Color.green(it) } / colors.size, colors.sumOf { Color.blue(it) } / colors.size,
    )

    private fun blend(from: Int, to: Int, amount: Float): Int {
        fun mix(a: Int, b: Int) = (a + (b - a) * amount).roundToInt()
        return Color.argb(mix(Color.alpha(from), Color.alpha(to)), mix(Color.red(from), Color.red(to)),
            mix(Color.green(from), Color.green(to)), mix(Color.blue(from), Color.blue(to)))
    }

    private fun luma(color: Int) = (0.299f * Color.red(color) + 0.587f * Color.green(color) + 0.114f * Color.blue(color)).roundToInt()

    private fun colorName(color: Int) = NAMED.minBy { (_, named) ->
        val red = Color.red(color) - Color.red(named)
        val green = Color.green(color) - Color.green(named)
        val blue = Color.blue(color) - Color.blue(named)
        red * red + green * green + blue * blue
    }.first

    private companion object {
        val NAMED = listOf(
            "black" to Color.BLACK, "white" to Color.WHITE, "gray" to Color.GRAY, "red" to Color.RED,
            "green" to Color.GREEN, "blue" to Color.BLUE, "yellow" to Color.YELLOW,
        )
    }
}
