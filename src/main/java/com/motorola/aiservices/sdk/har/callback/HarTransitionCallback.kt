package com.motorola.aiservices.sdk.har.callback

import com.motorola.aiservices.controller.har.model.HarTransitionResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.har.HarTransition]. */
interface HarTransitionCallback {
    fun onRegisterResult(connectionState: AIConnectionState)

    /** The activity transitions a window showed; never empty. */
    fun onHarTransitionResult(result: HarTransitionResult)

    fun onHarDataError(info: ErrorInfo?)

    /** The samples per axis a window must have, when one of the given axes has another size. */
    fun onHarDataExpectedBufferSize(size: Int)
}
