/*
 * Listener interface for content filter clients, with one method each for the bind state, a filter
 * result and an error.
 */
package com.motorola.aiservices.sdk.contentfilter.callback

import com.motorola.aiservices.controller.contentfilter.model.ContentFilterResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.contentfilter.ContentFilterModel]. */
interface ContentFilterCallback {
    fun onBindResult(aiConnectionState: AIConnectionState)

    /**
     * Both the result and the error parameters are non-null types.
     */
    fun onContentFilterResult(result: ContentFilterResult)

    fun onContentFilterError(errorInfo: ErrorInfo)
}
