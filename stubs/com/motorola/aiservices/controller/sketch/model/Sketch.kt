// Stand-in for the AI service app's shared sketch classes: an image in, its pencil sketch out.
package com.motorola.aiservices.controller.sketch.model

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The image to draw as a sketch. */
@Parcelize
data class SketchParams(val image: Bitmap) : Parcelable

/** The sketch, the size of the image. */
@Parcelize
data class SketchResult(val image: Bitmap) : Parcelable
