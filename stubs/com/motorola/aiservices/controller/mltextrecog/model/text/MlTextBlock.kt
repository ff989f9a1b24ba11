// Stand-in for the AI service app's shared text-recognition class: one block of text in an image.
package com.motorola.aiservices.controller.mltextrecog.model.text

import android.graphics.Rect
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Where a block of text stands in the (upright) image, and the script it was read as. */
@Parcelize
data class MlTextBlock(val boundingBox: Rect, val language: String) : Parcelable
