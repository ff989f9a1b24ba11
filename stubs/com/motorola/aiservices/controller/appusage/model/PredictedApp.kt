// Stand-in for the AI service app's shared class: one app of an app-usage prediction.
package com.motorola.aiservices.controller.appusage.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** An app expected to be used, with its [score] (its share of the usage, 0 to 100). */
@Parcelize
data class PredictedApp(val packageName: String, val score: Float) : Parcelable
