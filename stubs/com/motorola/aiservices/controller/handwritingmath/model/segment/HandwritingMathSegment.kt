// Stand-in for the AI service app's shared class: one handwritten stroke.
package com.motorola.aiservices.controller.handwritingmath.model.segment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A stroke's points as x, y pairs in drawing order. */
@Parcelize
data class HandwritingMathSegment(val points: ArrayList<Float>) : Parcelable
