package com.motorola.aiservices.sdk.wrinkleremoval.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the images of [com.motorola.aiservices.sdk.wrinkleremoval.WrinkleRemovalModel]. */
interface WrinkleRemovalCallback {
    fun onBindResult(state: AIConnectionState)

    /** The smoothed image; null when the reply holds no result. */
    fun onWrinkleRemovalResult(result: Bitmap?)

    fun onWrinkleRemovalError(errorInfo: ErrorInfo?)
}
