/*
 * Receives replies to a magic touch request, passing error info to onError and the bitmap from a
 * successful reply's bundle to onResult.
 */
package com.motorola.aiservices.sdk.magictouch.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

/**
 * Handles responses for the MagicTouch
 */
internal class MagicTouchResponseHandler(
    private val onResult: (Bitmap?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        // The class loader is set so the parcelled bitmap can be read; a missing "result" entry
        // gives onResult null.
        data.classLoader = MagicTouchResponseHandler::class.java.classLoader

        val result = data.getParcelable<Bitmap>(RESULT_KEY)
        onResult(result)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
