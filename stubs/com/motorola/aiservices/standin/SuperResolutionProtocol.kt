// Stand-in for the AI service app's super resolution: answers SuperResolutionModel's requests with
// the image at twice its size, in shared memory.
package com.motorola.aiservices.standin

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.SharedMemory
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import kotlin.math.max

/** Scales the image up twice (filtered); an image whose result would pass [MAX_SIDE] is refused. */
class SuperResolutionProtocol : Protocol {
    override val useCases = setOf(UseCase.SUPER_RESOLUTION)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != 1) return false
        val image = request.data.getParcelable<Bitmap>("input_image")
        when {
            image == null -> replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No image")
            SCALE * max(image.width, image.height) > MAX_SIDE ->
                replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "Image larger than ${MAX_SIDE / SCALE} pixels")
            else -> {
                val output = Bitmap.createScaledBitmap(image, SCALE * image.width, SCALE * image.height, true)
                val memory = SharedMemory.create("super_resolution", output.byteCount)
                output.copyPixelsToBuffer(memory.mapReadWrite())
                replySuccess(request, bundleOf(
                    "output_image" to memory, "output_width" to output.width, "output_height" to output.height,
                ))
            }
        }
        return true
    }

    private companion object {
        const val SCALE = 2
        const val MAX_SIDE = 4096
    }
}
