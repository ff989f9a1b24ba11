// Stand-in for the AI service app's shared class: the input of an object extraction request.
package com.motorola.aiservices.controller.objectextraction.model

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The image to extract the object from. */
@Parcelize
data class ObjectExtractionParams(val image: Bitmap) : Parcelable
