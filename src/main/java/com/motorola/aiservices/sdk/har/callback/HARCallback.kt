package com.motorola.aiservices.sdk.har.callback

import com.motorola.aiservices.controller.har.model.HARResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.har.HARModel]. */
interface HARCallback {
    fun onBindResult(connectionState: AIConnectionState)

    fun onHARResult(result: HARResult)

    fun onHARError(info: ErrorInfo?)

    /** The samples per axis a window must have, when one of the given axes has another size. */
    fun onHarExpectedBufferSize(size: Int)
}
