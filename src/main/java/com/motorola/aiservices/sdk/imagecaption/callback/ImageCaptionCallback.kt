/*
 * Listener for image caption clients: the bind state, a caption with keywords and errors each get
 * their own method.
 */
package com.motorola.aiservices.sdk.imagecaption.callback

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.imagecaption.ImageCaptionModel]. */
interface ImageCaptionCallback {
    fun onBindResult(connectionState: AIConnectionState)

    /**
     * The caption, the keyword list and each keyword may all be null.
     */
    fun onImageCaptionResult(caption: String?, keywords: List<String?>?)

    fun onImageCaptionError(errorInfo: ErrorInfo?)
}
