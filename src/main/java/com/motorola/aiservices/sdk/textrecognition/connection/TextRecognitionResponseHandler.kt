/*
 * Receives the service's replies to a text recognition request. It unpacks the recognized text and
 * blocks on success and passes error info on unchanged, calling the closures supplied by the
 * message builder.
 */
package com.motorola.aiservices.sdk.textrecognition.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.mltextrecog.model.text.MlTextBlock

import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler
import com.motorola.aiservices.sdk.textrecognition.model.TextRecognitionResult

internal class TextRecognitionResponseHandler(
    private val onResult: (TextRecognitionResult) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    companion object {
        private const val RESULT_KEY = "recognized_text"
        private const val RESULT_BLOCKS_KEY = "recognized_blocks"
    }

    override fun onMessageSuccess(data: Bundle) {
        // Setting the class loader lets the Bundle unparcel MlTextBlock objects, which the default
        // loader may not be able to resolve.
        data.classLoader = TextRecognitionResponseHandler::class.java.classLoader
        // If either key is missing, its value is null and is passed on as null inside the result.
        val recognizedText = data.getString(RESULT_KEY)
        val recognizedBlocks = data.getParcelableArrayList<MlTextBlock>(RESULT_BLOCKS_KEY)
        onResult(TextRecognitionResult(recognizedText, recognizedBlocks))
    }

    /**
     * The non-null ErrorInfo is handed to a callback that also accepts null.
     */
    override fun onErrorReceived(errorInfo: ErrorInfo) {
        onError(errorInfo)
    }
}
