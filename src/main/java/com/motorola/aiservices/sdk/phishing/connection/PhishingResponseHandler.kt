/*
 * Turns a reply to a phishing request into a callback: errors go straight to onError, and a
 * success has its PhishingResult read from the reply Bundle and passed to onResult.
 */
package com.motorola.aiservices.sdk.phishing.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.phishing.model.PhishingResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class PhishingResponseHandler(
    private val onResult: (PhishingResult?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onErrorReceived(info: ErrorInfo) {
        onError.invoke(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        // The Bundle needs a class loader that can find PhishingResult before it can rebuild the
        // Parcelable; a missing key or wrong type gives onResult a null.
        data.classLoader = this::class.java.classLoader
        val result = data.getParcelable<PhishingResult>(RESULT_KEY)
        onResult.invoke(result)
    }

    internal companion object {
        private const val RESULT_KEY = "result"
    }
}
