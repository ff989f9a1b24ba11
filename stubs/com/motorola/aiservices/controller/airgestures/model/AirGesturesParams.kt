// Stand-in for the AI service app's shared class: one position of the hand over the air-gesture sensor.
package com.motorola.aiservices.controller.airgestures.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The position's coordinates: x, then y. */
@Parcelize
data class AirGesturesParams(val coordinates: ArrayList<Int>) : Parcelable
