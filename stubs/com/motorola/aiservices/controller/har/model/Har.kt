// Stand-in for the AI service app's shared classes of human activity recognition: the activities,
// and the transitions between them.
package com.motorola.aiservices.controller.har.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The activities recognised, in the order of their numbers on the wire (the ordinal). */
enum class HARResult { STILL, WALKING, RUNNING }

/** Whether an activity began or ended. */
enum class TransitionType { ENTER, EXIT }

/** [activity] began or ended at [elapsedRealtimeNanos] of the device's elapsed realtime. */
@Parcelize
data class TransitionEvent(
    val activity: HARResult,
    val transitionType: TransitionType,
    val elapsedRealtimeNanos: Long,
) : Parcelable

/** The transitions one sensor window showed, oldest first. */
@Parcelize
data class HarTransitionResult(val events: MutableList<TransitionEvent>) : Parcelable
