/*
 * Turns the AI service's reply into callbacks: on success the Bitmap stored under "result" is
 * handed to onResult, and on failure the ErrorInfo goes to onError, through the two ModelHandler
 * overrides below.
 */
package com.motorola.aiservices.sdk.styletransferalt.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class StyleTransferAltResponseHandler(
    private val onResult: (Bitmap?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context,
) : ModelHandler(context) {

    companion object {
        /**
         * The key for the result in the bundle.
         */
        private const val RESULT_KEY = "result"
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        // If the bundle has no entry under RESULT_KEY, getParcelable returns null and onResult
        // receives null rather than an image.
        val bitmap = data.getParcelable<Bitmap>(RESULT_KEY)
        onResult(bitmap)
    }
}
