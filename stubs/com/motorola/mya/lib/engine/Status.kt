// Stand-in for the older engine app's (com.motorola.moto) status of an answer: a PE status (0 success,
// 1 failure) and its status code.
package com.motorola.mya.lib.engine

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class Status(val status: Int, val statusCode: Int) : Parcelable
