package com.motorola.aiservices.sdk.imagequality.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.imagequality.ImageQualityModel]. */
interface ImageQualityCallback {
    fun onBindResult(connectionState: AIConnectionState)

    fun onImageQualityResult(score: Float?)

    fun onImageQualityError(errorInfo: ErrorInfo?)
}
