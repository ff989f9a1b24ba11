// Stand-in for the AI service app's shared class: the objects found by object detection.
package com.motorola.aiservices.controller.objectdetection.model

import android.graphics.Rect
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The boxes of the objects found. */
@Parcelize
data class ObjectDetectionResult(val result: List<Rect>?) : Parcelable
