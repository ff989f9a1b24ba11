/*
 * Receives the service's reply for one segmentation request and hands the bitmap stored under
 * RESULT_KEY to onResult, or an ErrorInfo to onError, as ModelHandler dispatches.
 */
package com.motorola.aiservices.sdk.segmentation.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle

import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class SegmentationResponseHandler(
    private val onResult: (Bitmap?) -> Unit,
    private val onError: (ErrorInfo) -> Unit,
    context: Context
) : ModelHandler(context) {
    companion object {
        private const val RESULT_KEY = "result"
    }

    override fun onMessageSuccess(data: Bundle) {
        // A reply without the result key yields null, which still reaches onResult.
        data.getParcelable<Bitmap>(RESULT_KEY).also(onResult::invoke)
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        onError.invoke(errorInfo)
    }
}
