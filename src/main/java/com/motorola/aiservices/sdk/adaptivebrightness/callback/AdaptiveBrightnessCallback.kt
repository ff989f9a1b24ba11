package com.motorola.aiservices.sdk.adaptivebrightness.callback

import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessControlPoint
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.adaptivebrightness.AdaptiveBrightnessModel]. */
interface AdaptiveBrightnessCallback {
    fun onBindResult(connectionState: AIConnectionState)

    /** The brightness, in nits, for the light level asked for. */
    fun onAdaptiveBrightnessResult(nits: Float)

    fun onAdaptiveBrightnessError(errorInfo: ErrorInfo?)

    /** The model's lux-to-nits curve after training. */
    fun onTrainingResult(controlPoints: List<AdaptiveBrightnessControlPoint>)

    fun onTrainingError(errorInfo: ErrorInfo?)

    /** The model's lux-to-nits curve after the reset. */
    fun onResetResult(controlPoints: List<AdaptiveBrightnessControlPoint>)

    fun onResetError(errorInfo: ErrorInfo?)
}
