package com.motorola.aiservices.sdk.sketch.callback

import com.motorola.aiservices.controller.sketch.model.SketchResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the sketches of [com.motorola.aiservices.sdk.sketch.SketchModel]. */
interface SketchCallback {
    fun onSketchBindResult(state: AIConnectionState)

    /** The sketch; null when the reply holds no result. */
    fun onSketchResult(result: SketchResult?)

    fun onSketchError(errorInfo: ErrorInfo?)
}
