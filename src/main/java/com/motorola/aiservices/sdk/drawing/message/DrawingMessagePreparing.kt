package com.motorola.aiservices.sdk.drawing.message

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Message
import android.os.Messenger
import android.os.SharedMemory
import android.system.OsConstants
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.drawing.connection.DrawResponseHandler
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.imageprocessing.ImageProcessing
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer
import kotlin.math.min

/**
 * Class responsible to prepare bitmap to be sent as SharedMemory object.
 **/
internal class DrawingMessagePreparing {
    /**
     * Pre-process bitmap on the client side.
     **/
    private fun prepareBitmap(bitmap: Bitmap): SharedMemory {
        // Resized to 224x224 so the pixel count matches the shared memory size allocated below.
        val bmResized = imageProcessing.resizeBitmap(bitmap, INPUT_WIDTH, INPUT_HEIGHT)

        val pixels = IntArray(INPUT_WIDTH * INPUT_HEIGHT)
        // Copy each pixel color into the prepared objects
        bmResized.getPixels(pixels, 0, INPUT_WIDTH, 0, 0, INPUT_WIDTH, INPUT_HEIGHT)

        // With scaling on, each pixel becomes one float in [-1, 1], inverted, so black maps to 1
        // and white to about -1.
        val shmemData = rgbToGrayscale(pixels, true)
        // create shared memory object
        val sharedMemory = SharedMemory
            .create(DRAW_ALIAS, INPUT_WIDTH * INPUT_HEIGHT * FLOAT_BYTES)

        // get shared memory buffer and set data
        val buffer: ByteBuffer = sharedMemory.map(OsConstants.PROT_WRITE, 0, INPUT_WIDTH * INPUT_HEIGHT * FLOAT_BYTES)
        // Floats are written in the device's native byte order, so the reading side must use that
        // same order.
        buffer.order(ByteOrder.nativeOrder())
        val floatView: FloatBuffer = buffer.asFloatBuffer()
        floatView.put(shmemData)
        SharedMemory.unmap(buffer)
        return sharedMemory
    }

    /**
     * Image processing tools.
     **/
    private val imageProcessing = ImageProcessing()

    /**
     * Prepare proper bundle with bitmap data as [SharedMemory] and return [Message] ready to be sent.
     **/
    fun prepareMessage(
        image: Bitmap,
        onResult: (ArrayList<String>?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // creating empty instance of message
        val drawMessage = Message.obtain(null, MSG_CLASSIFY)
        // fill bundle with prepared shared memory to be sent to model
        drawMessage.data = bundleOf("image" to prepareBitmap(image))
        // preparing reply messenger with handler
        val replyHandler = DrawResponseHandler(
            onResult, onError,
            context
        )
        // Replies to this message go to DrawResponseHandler, which forwards them to onResult or
        // onError.
        drawMessage.replyTo = Messenger(replyHandler)

        return drawMessage
    }

    private fun rgbToGrayscale(pixels: IntArray, scaleColor: Boolean): FloatArray {
        val pixelsGray = FloatArray(pixels.size)
        for (i in pixels.indices) {
            val color = pixels[i]
            val r = Color.red(color)
            val g = Color.green(color)
            val b = Color.blue(color)
            // The weights sum to 0.9999, so pure white gives 254.97. The scale step then yields
            // about -0.9998, and no clamp is applied.
            val x = (R_MULT * r) + (G_MULT * g) + (B_MULT * b)

            pixelsGray[i] = if (scaleColor) scale(x) else clamp(x)
        }
        return pixelsGray
    }

    /**
     * Keeps the value in [0, max]. It is only reached when scaleColor is false.
     */
    private fun clamp(value: Float, max: Float = MAX_CONVERSION_VALUE): Float {
        return if (value < 0f) 0f else min(value, max)
    }

    private fun scale(value: Float): Float {
        fun convertValueSymmetric(value: Float, maxValue: Float): Float {
            // Maps 0..255 onto -1..1. For example, 127.5 / 255 * 2 - 1 = 0.
            return value / maxValue * 2 - 1
        }

        fun scaleSymmetric(value: Float): Float {
            // The negation inverts the range: 0 gives 1, and 255 gives -1.
            return -convertValueSymmetric(value, MAX_CONVERSION_VALUE)
        }
        return scaleSymmetric(value)
    }

    private companion object {
        // Name of the shared memory region
        private const val DRAW_ALIAS = "draw"
        private const val INPUT_WIDTH = 224
        private const val INPUT_HEIGHT = 224
        /**
         * The region holds 224 * 224 * 4 = 200,704 bytes, one 32-bit float per pixel.
         */
        private const val FLOAT_BYTES: Int = 4

        private const val MSG_CLASSIFY = 1 // classification

        private const val R_MULT = 0.2989f
        private const val G_MULT = 0.5870f
        private const val B_MULT = 0.1140f

        @Deprecated("This property should not be used")
        const val MAX_CONVERSION_VALUE = 255f
    }
}
