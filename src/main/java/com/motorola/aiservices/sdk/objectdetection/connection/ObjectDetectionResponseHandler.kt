/*
 * Turns the service's object-detection reply into a list of rectangles for the caller. An error
 * goes straight to onError. A successful reply is unpacked and only its inner rectangle list is
 * passed to onResult.
 */
package com.motorola.aiservices.sdk.objectdetection.connection

import android.content.Context
import android.graphics.Rect
import android.os.Bundle

import com.motorola.aiservices.controller.objectdetection.model.ObjectDetectionResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class ObjectDetectionResponseHandler(
    private val onResult: (List<Rect>?) -> Unit,
    private val onError: (ErrorInfo) -> Unit,
    context: Context,
) : ModelHandler(context) {
    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        // The class loader is set before reading so the parcelable's class can be resolved. If no
        // result is stored under the key, null reaches onResult.
        data.classLoader = ObjectDetectionResponseHandler::class.java.classLoader
        val result = data.getParcelable<ObjectDetectionResult>(RESULT_KEY)

        onResult(result?.result)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
