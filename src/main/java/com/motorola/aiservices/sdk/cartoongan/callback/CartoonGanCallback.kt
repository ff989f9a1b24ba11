/*
 * Listener interface for cartoon GAN clients: the bind state, the produced image and failures each
 * come through their own method.
 */
package com.motorola.aiservices.sdk.cartoongan.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.cartoongan.CartoonGanModel]. */
interface CartoonGanCallback {
    fun onBindResult(connectionState: AIConnectionState)

    /**
     * The image is nullable, so check it before drawing it.
     */
    fun onCartoonGanResult(image: Bitmap?)

    fun onCartoonGanError(errorInfo: ErrorInfo)
}
