/*
 * Callbacks for AI cropping: one for the binding state, one for the cropping result and one for a
 * possibly null error.
 */
package com.motorola.aiservices.sdk.aicropping.callback

import android.graphics.Bitmap
import com.motorola.aiservices.controller.aicropping.model.AiCroppingResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.aicropping.AiCroppingModel]. */
interface AiCroppingCallback {
    fun onBindResult(connectionState: AIConnectionState)

    /**
     * The rect list may be null. The map of cropped images, keyed by Int, is not nullable.
     */
    fun onAiCroppingResult(rect: ArrayList<AiCroppingResult>?, croppedImages: Map<Int, Bitmap>)

    fun onAiCroppingError(info: ErrorInfo?)
}
