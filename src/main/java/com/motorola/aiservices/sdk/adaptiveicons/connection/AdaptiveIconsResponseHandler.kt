/*
 * Relays a reply from the adaptive icons service to the two callbacks it was built with: a
 * successful reply passes on the bitmap stored under the result key, and an error passes on its
 * ErrorInfo.
 */
package com.motorola.aiservices.sdk.adaptiveicons.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class AdaptiveIconsResponseHandler(
    private val onResult: (Bitmap?) -> Unit,
    private val onError: (ErrorInfo) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // getParcelable yields null when the bundle has no parcelable under this key, so onResult
        // can receive null.
        onResult(data.getParcelable(RESULT_KEY))
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        onError(errorInfo)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
