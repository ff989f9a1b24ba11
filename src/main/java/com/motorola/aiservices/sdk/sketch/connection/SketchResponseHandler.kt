/*
 * Turns a sketch service reply into caller callbacks: a success bundle yields the SketchResult
 * parcelled under "result", and an error yields its ErrorInfo, each passed to the lambdas given at
 * construction.
 */
package com.motorola.aiservices.sdk.sketch.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.sketch.model.SketchResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class SketchResponseHandler(
    private val onResult: (SketchResult?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // Set before reading so the Parcelable can be rebuilt with this library's class loader.
        data.classLoader = SketchResponseHandler::class.java.classLoader
        onResult(data.getParcelable(RESULT_KEY))
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }
    companion object {
        private const val RESULT_KEY = "result"
    }
}
