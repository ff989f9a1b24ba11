/*
 * Input for text recognition: an image, its rotation and the recognition language.
 */
package com.motorola.aiservices.sdk.textrecognition.model

import android.graphics.Bitmap

data class TextRecognitionParams(
    val image: Bitmap,
    val rotation: Int,
    val language: TextRecognitionLanguage
)
