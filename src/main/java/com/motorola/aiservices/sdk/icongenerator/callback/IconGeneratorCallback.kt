/*
 * Listener for icon generator clients: the bind state, a generated icon and errors each get their
 * own method.
 */
package com.motorola.aiservices.sdk.icongenerator.callback

import android.graphics.Bitmap
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.icongenerator.IconGeneratorModel]. */
interface IconGeneratorCallback {
    fun onBindResult(connectionState: AIConnectionState)

    /**
     * The icon may be null, so check it before use.
     */
    fun onIconGeneratorResult(icon: Bitmap?)

    fun onIconGeneratorError(errorInfo: ErrorInfo?)
}
