/*
 * Declares what a super-resolution client is told: the binding state, an upscaled bitmap that may
 * be null, and error info that may be null.
 */
package com.motorola.aiservices.sdk.superresolution.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the images of [com.motorola.aiservices.sdk.superresolution.SuperResolutionModel]. */
interface SuperResolutionCallback {
    fun onBindResult(state: AIConnectionState)

    fun onSuperResolutionResult(result: Bitmap?)

    fun onSuperResolutionError(errorInfo: ErrorInfo?)
}
