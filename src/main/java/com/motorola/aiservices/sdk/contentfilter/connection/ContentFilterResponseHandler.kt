/*
 * Turns the service's replies into calls on the two functions passed in. A success bundle becomes
 * a ContentFilterResult for onResult, and an error is passed to onError unchanged.
 */
package com.motorola.aiservices.sdk.contentfilter.connection

import android.content.Context
import android.os.Bundle

import com.motorola.aiservices.controller.contentfilter.model.ContentFilterResult
import com.motorola.aiservices.sdk.contentfilter.mapper.ContentFilterTypeMapper
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

/**
 * For internal use only.
 */
class ContentFilterResponseHandler(
    private val onResult: (ContentFilterResult) -> Unit,
    private val onError: (ErrorInfo) -> Unit,
    context: Context,
) : ModelHandler(context) {

    private val typeMapper = ContentFilterTypeMapper()

    override fun onMessageSuccess(data: Bundle) {
        // The integer stored under the result key is turned into its enum value by the type mapper
        // before it is wrapped.
        val result = typeMapper.toEnum(data.getInt(RESULT_KEY))
        onResult.invoke(ContentFilterResult(result))
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        onError.invoke(errorInfo)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
