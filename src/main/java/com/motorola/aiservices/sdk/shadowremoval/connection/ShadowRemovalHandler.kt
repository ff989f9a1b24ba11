/*
 * Receives the service's reply to a shadow-removal request and hands it to the two functions
 * captured at construction. A success bundle yields its result bitmap, and an error yields the
 * ErrorInfo.
 */
package com.motorola.aiservices.sdk.shadowremoval.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class ShadowRemovalHandler(
    private val onResult: (Bitmap?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // A bundle without a "result" entry gives null, which is passed on as a null bitmap.
        onResult(data.getParcelable(KEY_RESULT))
    }

    override fun onErrorReceived(error: ErrorInfo) {
        onError(error)
    }

    companion object {
        private const val KEY_RESULT = "result"
    }
}
