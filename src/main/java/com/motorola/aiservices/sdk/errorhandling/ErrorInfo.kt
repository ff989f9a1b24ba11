package com.motorola.aiservices.sdk.errorhandling

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Data class that contains information about error that has occurred.
 * @param errorCode code of error
 * @param message message describing the error
 */
@Parcelize
data class ErrorInfo(
    val errorCode: ErrorCode,
    val message: String
) : Parcelable
