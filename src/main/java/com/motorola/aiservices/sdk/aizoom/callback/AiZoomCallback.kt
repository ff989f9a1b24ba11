/*
 * Callbacks for AI zoom: one for the binding state, one for the result and one for a possibly null
 * error.
 */
package com.motorola.aiservices.sdk.aizoom.callback

import android.net.Uri
import com.motorola.aiservices.sdk.aizoom.data.AiZoomArtifactRisk
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.aizoom.AiZoomModel]. */
interface AiZoomCallback {
    fun onBindResult(connectionState: AIConnectionState)

    /**
     * Returns the output frames as Uris together with their artifact risk.
     */
    fun onAiZoomResult(frames: ArrayList<Uri>, artifactRisk: AiZoomArtifactRisk)

    fun onAiZoomError(errorInfo: ErrorInfo?)
}
