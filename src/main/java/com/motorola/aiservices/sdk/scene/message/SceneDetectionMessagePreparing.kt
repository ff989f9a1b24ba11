/*
 * Builds the scene detection request message. The bitmap is resized to 224 by 224 and turned into
 * an interleaved RGB float tensor scaled to -1..1. The tensor is written into shared memory, which
 * goes into the message bundle. Each message carries its own reply Messenger wrapping a new
 * SceneDetectionResponseHandler, so the service's answer reaches the result and error lambdas
 * passed for that call.
 */
package com.motorola.aiservices.sdk.scene.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import android.os.SharedMemory
import android.system.OsConstants
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.imageprocessing.ImageProcessing
import com.motorola.aiservices.sdk.scene.connection.SceneDetectionResponseHandler
import java.nio.ByteOrder

class SceneDetectionMessagePreparing {
    private val imageProcessing = ImageProcessing()

    private companion object {
        private const val MSG_SCENE_DETECTION = 1
        private const val IMAGE_KEY = "image"
        private const val IMAGE_ALIAS = "scene"
        private const val IMAGE_WIDTH = 224
        private const val IMAGE_HEIGHT = 224
        private const val RED_ARRAY_SHIFT: Int = 0
        private const val GREEN_ARRAY_SHIFT: Int = 1
        private const val BLUE_ARRAY_SHIFT: Int = 2
        private const val MAX_CONVERSION_VALUE = 255f
        private const val RGB_CHANNELS = 3
        private const val FLOAT_BYTES = Float.SIZE_BYTES
    }

    private fun prepareBitmap(bitmap: Bitmap): SharedMemory {
        val targetWidth = IMAGE_WIDTH
        val targetHeight = IMAGE_HEIGHT
        val processedBitmap = imageProcessing.resizeBitmap(bitmap, targetWidth, targetHeight)

        val pixels = IntArray(targetWidth * targetHeight)
        val tensor = FloatArray(targetWidth * targetHeight * RGB_CHANNELS)

        // Rows are read with a stride equal to the width, so pixels is row-major and pixel (x, y)
        // sits at index y * 224 + x.
        processedBitmap.getPixels(pixels, 0, targetWidth, 0, 0, targetWidth, targetHeight)

        pixels.forEachIndexed { index, pixel ->
            val red = android.graphics.Color.red(pixel).toFloat()
            val green = android.graphics.Color.green(pixel).toFloat()
            val blue = android.graphics.Color.blue(pixel).toFloat()
            // Alpha is dropped and each channel maps from 0..255 to -1..1: 255 gives 1.0, 0 gives
            // -1.0 and 128 gives about 0.0039. Pixel index 5 fills tensor slots 15, 16 and 17 with
            // red, green and blue.
            tensor[index * RGB_CHANNELS + RED_ARRAY_SHIFT] =
                (red / MAX_CONVERSION_VALUE) * 2 - 1
            tensor[index * RGB_CHANNELS + GREEN_ARRAY_SHIFT] =
                (green / MAX_CONVERSION_VALUE) * 2 - 1
            tensor[index * RGB_CHANNELS + BLUE_ARRAY_SHIFT] =
                (blue / MAX_CONVERSION_VALUE) * 2 - 1
        }

        // 224 * 224 * 3 * 4 = 602112 bytes, which is exactly the size of the tensor.
        val sharedMemory = SharedMemory.create(IMAGE_ALIAS, targetWidth * targetHeight * RGB_CHANNELS * FLOAT_BYTES)
        val buffer = sharedMemory.map(OsConstants.PROT_WRITE, 0, targetWidth * targetHeight * RGB_CHANNELS * FLOAT_BYTES)
        // The order must be set before asFloatBuffer, because the float view takes the byte order
        // the buffer has when the view is created.
        buffer.order(ByteOrder.nativeOrder())
        buffer.asFloatBuffer().put(tensor)
        // Only the local mapping is released. The shared region itself is returned so it can be
        // placed in the message.
        SharedMemory.unmap(buffer)
        return sharedMemory
    }

    fun prepareSceneDetectionMessage(bitmap: Bitmap?, onResult: (String?, Float?) -> Unit, onError: (ErrorInfo?) -> Unit, context: Context): Message =
        Message.obtain(null, MSG_SCENE_DETECTION).apply {
            // A null bitmap leaves the image entry in the bundle set to null.
            val imageData = bitmap?.let { prepareBitmap(it) }
            data = bundleOf(
                IMAGE_KEY to imageData
            )

            val handler = SceneDetectionResponseHandler(onResult, onError, context)

            replyTo = Messenger(handler)
        }
}
