// Stand-in for the AI service app's shared classes of the app-recommendation model: its training
// records, the training answer and a recommended package.
package com.motorola.aiservices.controller.apprecommendation.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One use of [packageName] on [day] (Calendar's day of the week) in [period] of the day. */
@Parcelize
data class AppRecommendationTrainingData(val packageName: String, val day: Int, val period: Int) : Parcelable

/** How many training records the service [saved]. */
@Parcelize
data class AppRecommendationTrainingResult(val saved: Int) : Parcelable

/** A recommended package and how often it was used when asked about. */
@Parcelize
data class PackageOccurrences(val packageName: String, val occurrences: Int) : Parcelable
