package com.motorola.aiservices.sdk.superresolution.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.os.SharedMemory
import android.system.OsConstants
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler
import java.nio.ByteBuffer

class SuperResolutionResponseHandler(
    private val onResult: (Bitmap?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context,
) : ModelHandler(context) {

    companion object {
        /**
         * The key for the output image in the bundle.
         */
        private const val RESULT_KEY = "output_image"

        /**
         * The key for the output width in the bundle.
         */
        private const val RESULT_WIDTH_KEY = "output_width"

        /**
         * The key for the output height in the bundle.
         */
        private const val RESULT_HEIGHT_KEY = "output_height"
    }

    /**
     * This function is converting ByteBuffer to a bitmap
     */
    private fun convertToBitmap(src: ByteBuffer, width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // copyPixelsFromBuffer reads from the current position, so rewinding makes the copy start
        // at byte 0.
        src.rewind()
        // The buffer must hold at least width * height * 4 bytes for ARGB_8888, e.g. 100 x 50
        // needs 20000.
        bitmap.copyPixelsFromBuffer(src)
        return bitmap
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        val shMem = data.getParcelable<Parcelable>(RESULT_KEY) as? SharedMemory
        // Missing dimensions are read as 0.
        val outHeight = data.getInt(RESULT_HEIGHT_KEY)
        val outWidth = data.getInt(RESULT_WIDTH_KEY)

        // Maps the whole region read-only; if the key is absent or not SharedMemory, onResult
        // receives null.
        val bitmap =
            shMem?.map(OsConstants.PROT_READ, 0, shMem.size)?.let {
                convertToBitmap(it, outWidth, outHeight)
            }
        onResult(bitmap)
    }
}
