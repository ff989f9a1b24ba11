/*
 * Listener for object extraction clients: the bind state, an extraction result and errors each get
 * their own method.
 */
package com.motorola.aiservices.sdk.objectextraction.callback

import com.motorola.aiservices.controller.objectextraction.model.ObjectExtractionResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.objectextraction.ObjectExtractionModel]. */
interface ObjectExtractionCallback {
    fun onObjectExtractionBindResult(connectionState: AIConnectionState)

    /**
     * The result may be null, but the error info below is a non-null parameter.
     */
    fun onObjectExtractionResult(result: ObjectExtractionResult?)

    fun onObjectExtractionError(errorInfo: ErrorInfo)
}
