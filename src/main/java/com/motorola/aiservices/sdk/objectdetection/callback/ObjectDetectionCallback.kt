/*
 * Listener for object detection clients: the bind state, detected object rectangles and errors
 * each get their own method.
 */
package com.motorola.aiservices.sdk.objectdetection.callback

import android.graphics.Rect
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.objectdetection.ObjectDetectionModel]. */
interface ObjectDetectionCallback {
    fun onObjectDetectionBindResult(connectionState: AIConnectionState)

    /**
     * The list may be null, but the error info below is never null.
     */
    fun onObjectDetectionResult(objects: List<Rect>?)

    fun onObjectDetectionError(errorInfo: ErrorInfo)
}
