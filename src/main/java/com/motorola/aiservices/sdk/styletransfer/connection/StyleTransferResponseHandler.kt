/*
 * Adapts style transfer service replies: a success passes the Bitmap parcelled under "result" to
 * onResult, and an error passes its ErrorInfo to onError, through overrides of the ModelHandler
 * hooks.
 */
package com.motorola.aiservices.sdk.styletransfer.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class StyleTransferResponseHandler(
    private val onResult: (Bitmap?) -> Unit,
    private val onError: (ErrorInfo) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        onResult(data.getParcelable(RESULT_KEY))
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
