// Stand-in for the AI service app's shared class: one charge of the user's that the optimized
// charging model learnt.
package com.motorola.aiservices.controller.optimizedcharging.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The charger was plugged in at [pluginTs] and out at [plugoutTs] (epoch milliseconds). */
@Parcelize
data class BatteryChargeUserPattern(val pluginTs: Long, val plugoutTs: Long) : Parcelable
