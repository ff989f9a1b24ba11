/*
 * Declares what a style-transfer client is told: the binding state, a result bitmap that may be
 * null, and error info that may be null.
 */
package com.motorola.aiservices.sdk.styletransfer.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the images of [com.motorola.aiservices.sdk.styletransfer.StyleTransferModel]. */
interface StyleTransferCallback {
    fun onBindResult(state: AIConnectionState)

    fun onStyleTransferResult(result: Bitmap?)

    fun onStyleTransferError(errorInfo: ErrorInfo?)
}
