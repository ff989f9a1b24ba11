/*
 * Turns image caption replies into two callbacks: the caption string read from the reply Bundle on
 * success, or the ErrorInfo passed straight through.
 */
package com.motorola.aiservices.sdk.imagecaption.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class ImageCaptionResponseHandler(
    private val onResult: (String?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        // Bundle.getString gives null when the key is absent, so onResult may receive null.
        val result = data.getString(RESULT_KEY)
        onResult(result)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
