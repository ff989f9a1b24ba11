/*
 * Relays the model service's replies to the caller's callbacks: errors go to onError, and a
 * success delivers the Bitmap found under RESULT_KEY to onResult.
 */
package com.motorola.aiservices.sdk.wrinkleremoval.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class WrinkleRemovalResponseHandler(
    private val onResult: (Bitmap?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context,
) : ModelHandler(context) {
    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        // onResult receives null when the bundle holds no Bitmap under that key.
        onResult(data.getParcelable<Bitmap>(RESULT_KEY))
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
