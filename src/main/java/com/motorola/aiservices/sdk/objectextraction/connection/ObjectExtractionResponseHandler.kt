/*
 * Receives the service's object-extraction reply and hands it to the callbacks. Errors go to
 * onError. On success, the parcelable result goes to onResult unchanged, or null if it is absent.
 */
package com.motorola.aiservices.sdk.objectextraction.connection

import android.content.Context
import android.os.Bundle

import com.motorola.aiservices.controller.objectextraction.model.ObjectExtractionResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class ObjectExtractionResponseHandler(
    private val onResult: (ObjectExtractionResult?) -> Unit,
    private val onError: (ErrorInfo) -> Unit,
    context: Context,
) : ModelHandler(context) {
    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        // Needed so the result's class can be found when the bundle is unparcelled.
        data.classLoader = ObjectExtractionResponseHandler::class.java.classLoader
        val result = data.getParcelable<ObjectExtractionResult>(RESULT_KEY)

        onResult(result)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
