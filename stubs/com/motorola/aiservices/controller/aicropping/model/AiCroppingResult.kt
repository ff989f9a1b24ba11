// Stand-in for the AI service app's shared class: one box found by AI cropping, in source pixels.
package com.motorola.aiservices.controller.aicropping.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A box; [right] and [bottom] are exclusive. */
@Parcelize
data class AiCroppingResult(val left: Int, val top: Int, val right: Int, val bottom: Int) : Parcelable
