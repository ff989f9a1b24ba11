package com.motorola.aiservices.sdk.cartoongan.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

/**
 * Handles messages for the CartoonGan UseCase
 *
 * @param onResult Callback function for handling a successful CartoonGan result
 * @param onError Callback function for handling an error
 */
class CartoonGanResponseHandler(
    private val onResult: (Bitmap?) -> Unit,
    private val onError: (ErrorInfo) -> Unit,
    context: Context,
) : ModelHandler(context) {
    /**
     * A missing entry under RESULT_KEY reaches the callback as null, so the callback must accept
     * null output.
     */
    override fun onMessageSuccess(data: Bundle) {
        val result = data.getParcelable<Bitmap>(RESULT_KEY)
        onResult.invoke(result)
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError.invoke(info)
    }

    companion object {
        /**
         * Must match the key the service writes its output under.
         */
        private const val RESULT_KEY = "output_image"
    }
}
