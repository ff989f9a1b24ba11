/*
 * Blends an original bitmap with its stylized version at a chosen strength, handing the pixel work
 * to EffectTransformation after a range check.
 */
package com.motorola.aiservices.sdk.styletransfer

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.styletransfer.transformation.EffectTransformation

class StyleTransferTransformation {
    private val effectTransformation = EffectTransformation()

    fun getStyleWithEffect(original: Bitmap, stylized: Bitmap, effectLevel: Float): Bitmap {
        // The range is inclusive: 0.0 and 1.0 pass, while 1.2 throws.
        if (effectLevel < 0F || effectLevel > 1F) {
            throw UnsupportedOperationException(
                "Effect must be between 0.0f and 1.0f"
            )
        }
        return effectTransformation.getStyleWithEffect(original, stylized, effectLevel)
    }
}
