// Stand-in for the AI service app's shared class: the result of a fashion style transfer request.
package com.motorola.aiservices.controller.fashionstyletransfer.model

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One image [mat], or images [matList] with their colours [colorList]; a run-all progress reply has no images and the progress in [colorList]. */
@Parcelize
data class FashionStyleTransferResult(val mat: Bitmap?, val matList: List<Bitmap>?, val colorList: List<Int?>?) : Parcelable
