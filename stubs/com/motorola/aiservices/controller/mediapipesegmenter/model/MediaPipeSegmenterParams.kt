// Stand-in for the AI service app's shared class: the input of a segmentation request.
package com.motorola.aiservices.controller.mediapipesegmenter.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A segmentation request. */
@Parcelize
class MediaPipeSegmenterParams : Parcelable
