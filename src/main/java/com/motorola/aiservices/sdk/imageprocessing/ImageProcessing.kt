package com.motorola.aiservices.sdk.imageprocessing

import android.graphics.Bitmap
import android.graphics.Matrix

/**
 * For internal image processing.
 */
class ImageProcessing {
    /**
     * Resizes input bitmap to new size. The input bitmap is unmodified and a new resized bitmap is
     * returned.
     *
     * @param bmp input Bitmap
     * @param newHeight output Bitmap height
     * @param newWidth output Bitmap width
     * @return Scaled bitmap
     */
    fun resizeBitmap(bmp: Bitmap, newHeight: Int, newWidth: Int): Bitmap {
        val width = bmp.width
        val height = bmp.height
        val matrix = Matrix()
        // Independent x and y factors, so the aspect ratio can change. Example: 200x100 to 100x100
        // gives 0.5 and 1.0.
        matrix.postScale(newWidth.toFloat() / width, newHeight.toFloat() / height)

        // filter=false samples without smoothing.
        return Bitmap.createBitmap(bmp, 0, 0, width, height, matrix, false)
    }
}
