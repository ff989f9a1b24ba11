/*
 * Turns the service's reply to an AI cropping request into calls on the caller's two callbacks: a
 * success bundle is read as a list of AiCroppingResult under the "result" key and passed to
 * onResult, and an ErrorInfo is passed to onError.
 */
package com.motorola.aiservices.sdk.aicropping.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.aicropping.model.AiCroppingResult

import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class AiCroppingResponseHandler(
    private val onResult: (ArrayList<AiCroppingResult>?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // The parcelables in the reply are classes of this SDK, so unparcel them with its class loader
        data.classLoader = AiCroppingResponseHandler::class.java.classLoader
        // Gives null when the key is absent, so onResult must accept a null list.
        val result = data.getParcelableArrayList<AiCroppingResult>(RESULT_KEY)
        onResult(result)
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
