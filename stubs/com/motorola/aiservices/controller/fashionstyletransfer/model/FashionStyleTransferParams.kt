// Stand-in for the AI service app's shared class: the input of a fashion style transfer request.
package com.motorola.aiservices.controller.fashionstyletransfer.model

import android.graphics.Bitmap
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The [content] image for finding patches, else the garment image [mat], with the [colorList] to paint it in. */
@Parcelize
data class FashionStyleTransferParams(val content: Bitmap?, val mat: Bitmap?, val colorList: MutableList<Int?>?) : Parcelable
