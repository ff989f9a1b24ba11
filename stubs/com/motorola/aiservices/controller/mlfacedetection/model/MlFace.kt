// Stand-in for the AI service app's shared class: one face found by face detection.
package com.motorola.aiservices.controller.mlfacedetection.model

import android.graphics.Rect
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A face and where it is in the image. */
@Parcelize
data class MlFace(val boundingBox: Rect) : Parcelable
