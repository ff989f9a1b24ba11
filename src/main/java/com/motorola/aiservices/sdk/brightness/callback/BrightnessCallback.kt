/*
 * Listener interface for brightness clients: the bind state, the output image and failures each
 * come through their own method.
 */
package com.motorola.aiservices.sdk.brightness.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.brightness.BrightnessModel]. */
interface BrightnessCallback {
    fun onBindResult(connectionState: AIConnectionState)

    /**
     * The image may be null, so check it before use.
     */
    fun onBrightnessResult(image: Bitmap?)

    fun onBrightnessError(errorInfo: ErrorInfo)
}
