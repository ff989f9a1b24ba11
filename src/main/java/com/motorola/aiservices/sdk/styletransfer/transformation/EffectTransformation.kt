/*
 * Blends a stylized bitmap back toward its original, one pixel at a time, using a weight from 0 to
 * 1. The original is first scaled to the stylized bitmap's size so that both pixel arrays line up
 * index for index. The mixed colours are then written into a new ARGB_8888 bitmap.
 */
package com.motorola.aiservices.sdk.styletransfer.transformation

import android.graphics.Bitmap
import android.graphics.Color
import kotlin.math.roundToInt

/**
 * This class takes the result of style transfer service and a powerfactor(0 to 1)
 * and transforms the original bitmap with the decided factor power
 * 1 = full style transfer transformation
 * 0 = full content/original image
 */
internal class EffectTransformation {

    /**
     * Reads the whole bitmap row by row with a stride equal to its width, so pixel (x, y) sits at
     * index y * width + x.
     */
    private fun getImagePixels(bitmap: Bitmap): IntArray {
        val pixels = IntArray(bitmap.height * bitmap.width)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        return pixels
    }

    fun getStyleWithEffect(original: Bitmap, stylized: Bitmap, powerFactor: Float): Bitmap {
        // Scaling with filtering off matches the original to the stylized size, so both arrays
        // have the same length before the loop indexes into stylePixels.
        val contentResize = Bitmap.createScaledBitmap(original, stylized.width, stylized.height, false)
        val contentPixels = getImagePixels(contentResize)
        val stylePixels = getImagePixels(stylized)

        val result = IntArray(stylized.height * stylized.width)
        contentPixels.forEachIndexed { index, color ->
            val contentRed = Color.red(color)
            val contentGreen = Color.green(color)
            val contentBlue = Color.blue(color)
            val styleRed = Color.red(stylePixels[index])
            val styleGreen = Color.green(stylePixels[index])
            val styleBlue = Color.blue(stylePixels[index])
            // Each channel is a linear mix. For example, powerFactor 0.25 with style red 200 and
            // content red 100 gives 200 * 0.25 + 100 * 0.75 = 125. Channels stay within 0..255
            // only while powerFactor is within 0..1. Color.rgb sets alpha to 255, so any
            // transparency in either input is not carried over.
            result[index] = Color.rgb(
                (styleRed * powerFactor + contentRed * (1 - powerFactor)).roundToInt(),
                (styleGreen * powerFactor + contentGreen * (1 - powerFactor)).roundToInt(),
                (styleBlue * powerFactor + contentBlue * (1 - powerFactor)).roundToInt()
            )
        }

        val output = Bitmap.createBitmap(stylized.width, stylized.height, Bitmap.Config.ARGB_8888)
        output.setPixels(result, 0, output.width, 0, 0, output.width, output.height)
        return output
    }
}
