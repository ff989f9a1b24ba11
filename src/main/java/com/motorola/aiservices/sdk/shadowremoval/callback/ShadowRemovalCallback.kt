/*
 * Declares what a shadow-removal client is told: the binding state, a result bitmap that may be
 * null, and error info that may be null.
 */
package com.motorola.aiservices.sdk.shadowremoval.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the images of [com.motorola.aiservices.sdk.shadowremoval.ShadowRemovalModel]. */
interface ShadowRemovalCallback {
    fun onBindResult(state: AIConnectionState)

    fun onShadowRemovalResult(result: Bitmap?)

    fun onShadowRemovalError(errorInfo: ErrorInfo?)
}
