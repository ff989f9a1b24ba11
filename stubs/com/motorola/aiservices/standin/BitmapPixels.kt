// Stand-in for the AI service app: the pixel work shared by its families that answer with images.
package com.motorola.aiservices.standin

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorCode

internal object BitmapPixels {
    /** The ARGB pixels of [bitmap], row by row. */
    fun of(bitmap: Bitmap) =
        IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }

    /** A bitmap of [width] made of [pixels], row by row. */
    fun bitmap(pixels: IntArray, width: Int): Bitmap =
        Bitmap.createBitmap(pixels, width, pixels.size / width, Bitmap.Config.ARGB_8888)

    /** [bitmap] with each pixel replaced by [transform] of it. */
    fun map(bitmap: Bitmap, transform: (Int) -> Int) = bitmap(of(bitmap).map(transform).toIntArray(), bitmap.width)

    fun luminance(color: Int) = (299 * Color.red(color) + 587 * Color.green(color) + 114 * Color.blue(color)) / 1000

    /** An opaque colour from channel values, each held to 0..255. */
    fun rgb(red: Number, green: Number, blue: Number) =
        Color.rgb(red.toInt().coerceIn(0, 255), green.toInt().coerceIn(0, 255), blue.toInt().coerceIn(0, 255))

    /** Replies to [request] with [transform] of its image under [key] as "result"; an error when it has none. */
    fun answer(request: Message, key: String, transform: (Bitmap) -> Bitmap) {
        val image = request.data.getParcelable<Bitmap>(key)
        if (image == null) replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No image under $key")
        else replySuccess(request, bundleOf("result" to transform(image)))
    }
}
