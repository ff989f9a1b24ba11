/*
 * Declares what this style-transfer client is told: the binding state, a result bitmap that may be
 * null, and error info typed as never null.
 */
package com.motorola.aiservices.sdk.styletransferalt.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the images of [com.motorola.aiservices.sdk.styletransferalt.StyleTransferAltModel]. */
interface StyleTransferAltCallback {
    fun onBindResult(state: AIConnectionState)

    fun onStyleTransferAltResult(result: Bitmap?)

    fun onStyleTransferAltError(errorInfo: ErrorInfo)
}
