// Stand-in for the AI service app's shared class: the verdict on a recorded voice.
package com.motorola.aiservices.controller.fakevoicedetection.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Whether the voice is synthetic, with the [score] (0 to 1) it was judged by. */
@Parcelize
data class FakeVoiceDetectionResult(val isFake: Boolean, val score: Float) : Parcelable
