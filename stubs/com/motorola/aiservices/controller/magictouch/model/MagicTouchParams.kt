// Stand-in for the AI service app's shared class: the input of a magic touch request.
package com.motorola.aiservices.controller.magictouch.model

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The image, the points (x, y in its pixels) to touch up and how strongly (0 to 1). */
@Parcelize
data class MagicTouchParams(val inputImage: Bitmap, val pointsOfInterest: List<Pair<Float, Float>>, val strength: Float) : Parcelable
