// Stand-in for the AI service app's text recognition: answers TextRecognitionModel's requests with
// the blocks of dark print that the image holds. It reads no glyphs, so it sends no text.
package com.motorola.aiservices.standin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.mltextrecog.model.text.MlTextBlock
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase

/**
 * Turns the image upright by its rotation, then takes each run of rows that hold dark pixels as a
 * block, bounded by its leftmost and rightmost dark pixel.
 */
class TextRecognitionProtocol : Protocol {
    override val useCases = setOf(UseCase.TEXT_RECOGNITION)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != 1) return false
        val image = request.data.getParcelable<Bitmap>("image")
        if (image == null) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No image")
            return true
        }
        val rotation = Matrix().apply { postRotate(request.data.getInt("rotation").toFloat()) }
        val upright = Bitmap.createBitmap(image, 0, 0, image.width, image.height, rotation, false)
        val width = upright.width
        val dark = BitmapPixels.of(upright).map { BitmapPixels.luminance(it) < INK }
        val inkRows = dark.indices.filter { dark[it] }.groupBy { it / width }
        val blocks = ArrayList<MlTextBlock>()
        for (row in inkRows.keys) {
            val last = blocks.lastOrNull()?.boundingBox
            val columns = inkRows.getValue(row).map { it % width }
            if (last != null && last.bottom == row) {
                last.union(columns.min(), row, columns.max() + 1, row + 1)
            } else {
                blocks += MlTextBlock(Rect(columns.min(), row, columns.max() + 1, row + 1), request.data.getString("language") ?: "")
            }
        }
        replySuccess(request, bundleOf().apply { putParcelableArrayList("recognized_blocks", blocks) })
        return true
    }

    private companion object {
        const val INK = 128
    }
}
