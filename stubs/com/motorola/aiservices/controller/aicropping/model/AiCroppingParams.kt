// Stand-in for the AI service app's shared class: the input of an AI cropping request.
package com.motorola.aiservices.controller.aicropping.model

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The image to crop and the output it is cropped for ([singlePage] false: two pages side by side). */
@Parcelize
data class AiCroppingParams(
    val bmp: Bitmap,
    val outputWidth: Int,
    val outputHeight: Int,
    val singlePage: Boolean,
    val resize: Boolean,
    val coordinatesAsMargin: Boolean,
    val returnAllBbs: Boolean,
) : Parcelable
