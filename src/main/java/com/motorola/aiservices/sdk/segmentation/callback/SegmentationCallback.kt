/*
 * Declares what a segmentation client is told: the binding state, a result bitmap that may be
 * null, and error info that is never null.
 */
package com.motorola.aiservices.sdk.segmentation.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the masks of [com.motorola.aiservices.sdk.segmentation.SegmentationModel]. */
interface SegmentationCallback {
    fun onBindResult(state: AIConnectionState)

    fun onSegmentationResult(result: Bitmap?)

    fun onSegmentationError(errorInfo: ErrorInfo)
}
