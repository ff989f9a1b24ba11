package com.motorola.aiservices.sdk.blur.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.blur.BlurModel]. */
interface BlurCallback {
    fun onBindResult(connectionState: AIConnectionState)

    fun onBlurResult(image: Bitmap?)

    fun onBlurError(errorInfo: ErrorInfo?)
}
