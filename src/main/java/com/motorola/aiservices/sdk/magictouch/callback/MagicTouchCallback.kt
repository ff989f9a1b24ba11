/*
 * Listener for magic touch clients: the bind state, a resulting image and errors each get their
 * own method.
 */
package com.motorola.aiservices.sdk.magictouch.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.magictouch.MagicTouchModel]. */
interface MagicTouchCallback {
    fun onMagicTouchBindResult(connectionState: AIConnectionState)

    /**
     * The image may be null, so check it before use.
     */
    fun onMagicTouchResult(image: Bitmap?)

    fun onMagicTouchError(errorInfo: ErrorInfo?)
}
