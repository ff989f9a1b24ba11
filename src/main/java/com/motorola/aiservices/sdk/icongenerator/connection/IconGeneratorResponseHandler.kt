/*
 * Turns the service's reply to an icon request into a callback: a success bundle yields a Bitmap
 * for onResult, and an error yields an ErrorInfo for onError.
 */
package com.motorola.aiservices.sdk.icongenerator.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle

import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class IconGeneratorResponseHandler(
    private val onResult: (Bitmap?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // The class loader is set before the parcelable is read; a missing result entry gives null
        // to onResult.
        data.classLoader = IconGeneratorResponseHandler::class.java.classLoader
        val result = data.getParcelable<Bitmap>(RESULT_KEY)
        onResult.invoke(result)
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        onError.invoke(errorInfo)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
