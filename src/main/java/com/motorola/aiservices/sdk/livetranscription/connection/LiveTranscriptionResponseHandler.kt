/*
 * Receives replies to a live transcription request and hands them to the callbacks given at
 * construction: errors go to onError, and a successful reply's bundle yields a
 * LiveTranscriptionResult for onResult.
 */
package com.motorola.aiservices.sdk.livetranscription.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.livetranscription.model.LiveTranscriptionResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

/**
 * Handles responses for the Live Transcription
 */
internal class LiveTranscriptionResponseHandler(
    private val onResult: (LiveTranscriptionResult?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        // The class loader is set before reading so the result's class can be resolved when the
        // bundle is unparcelled; a missing "result" entry gives onResult null.
        data.classLoader = LiveTranscriptionResponseHandler::class.java.classLoader
        val result = data.getParcelable<LiveTranscriptionResult>(RESULT_KEY)
        onResult(result)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }

}
