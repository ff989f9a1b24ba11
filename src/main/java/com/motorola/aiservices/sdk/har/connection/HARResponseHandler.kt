/*
 * Turns a successful reply Bundle into a HARResult for onResult and forwards error replies to
 * onError; HARMessagePreparing uses it as a request's replyTo handler.
 */
package com.motorola.aiservices.sdk.har.connection

import android.content.Context
import android.os.Bundle

import com.motorola.aiservices.controller.har.model.HARResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class HARResponseHandler(
    private val onResult: (HARResult) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // Make sure custom Parcelable Bundles can be unmarshalled
        data.classLoader = HARResponseHandler::class.java.classLoader
        // The int is an ordinal index into HARResult, so the sender and this enum must keep the
        // same order; a missing key reads as 0, the first constant.
        val result = HARResult.values()[data.getInt(RESULT_KEY)]
        onResult.invoke(result)
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError.invoke(info)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
