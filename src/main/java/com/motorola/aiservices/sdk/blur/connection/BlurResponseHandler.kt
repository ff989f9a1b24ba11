/*
 * Receives blur replies as a ModelHandler subclass. The error path hands the ErrorInfo to onError.
 * The success path reads a Bitmap from the reply Bundle and passes it to onResult.
 */
package com.motorola.aiservices.sdk.blur.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle

import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class BlurResponseHandler(
    private val onResult: (Bitmap?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context,
): ModelHandler(context) {

    companion object{
        private const val RESULT_KEY = "result"
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        onError.invoke(errorInfo)
    }

    override fun onMessageSuccess(data: Bundle) {
        // When no Bitmap is stored under RESULT_KEY, getParcelable returns null and onResult gets
        // null.
        val result = data.getParcelable<Bitmap>(RESULT_KEY)
        onResult.invoke(result)
    }
}
