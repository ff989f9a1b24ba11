// Stand-in for the AI service app's shared class: the object extracted from an image.
package com.motorola.aiservices.controller.objectextraction.model

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The object cut out of the input, its background transparent. */
@Parcelize
data class ObjectExtractionResult(val image: Bitmap) : Parcelable
