// Stand-in for the AI service app's shared classes of the adaptive-brightness model: points of its
// lux-to-nits curve, as configured, trained and answered.
package com.motorola.aiservices.controller.adaptivebrightness.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A point of the model's curve: [nits] of screen brightness at [lux] of ambient light. */
@Parcelize
data class AdaptiveBrightnessControlPoint(val lux: Float, val nits: Float) : Parcelable

/** A point of the curve the app configures. */
@Parcelize
data class AdaptiveBrightnessConfigData(val lux: Float, val nits: Float) : Parcelable

/** The brightness the user chose at an ambient light level. */
@Parcelize
data class AdaptiveBrightnessTrainingData(val lux: Float, val nits: Float) : Parcelable

/** The model's curve after training or a reset. */
@Parcelize
data class AdaptiveBrightnessTrainingResult(val controlPoints: List<AdaptiveBrightnessControlPoint>) : Parcelable

/** The service's acknowledgement of a configured curve. */
@Parcelize
class AdaptiveBrightnessConfigResult : Parcelable
