/*
 * Callbacks for adaptive icons: one for the binding state, one for the bitmap result and one for
 * errors.
 */
package com.motorola.aiservices.sdk.adaptiveicons.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.adaptiveicons.AdaptiveIconsModel]. */
interface AdaptiveIconsCallback {
    fun onBindResult(aiConnectionState: AIConnectionState)

    /**
     * The bitmap may be null.
     */
    fun onAdaptiveIconsResult(result: Bitmap?)

    fun onAdaptiveIconsError(errorInfo: ErrorInfo)
}
