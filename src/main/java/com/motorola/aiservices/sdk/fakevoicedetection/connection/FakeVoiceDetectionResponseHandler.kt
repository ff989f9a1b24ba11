package com.motorola.aiservices.sdk.fakevoicedetection.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.fakevoicedetection.model.FakeVoiceDetectionResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

/**
 * A class for performing general processing of incoming messages.
 *
 * Handles messages from the sender and invokes appropriate methods to notify callbacks about results and error.
 *
 * @see FakeVoiceDetectionResult
 * @param onResult callback that is called with a [com.motorola.aiservices.controller.fakevoicedetection.model.FakeVoiceDetectionResult] result
 * @param onError callback that is called with an [com.motorola.aiservices.sdk.errorhandling.ErrorInfo] error
 */
internal class FakeVoiceDetectionResponseHandler(
    private val onResult: (FakeVoiceDetectionResult?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onErrorReceived(info: ErrorInfo) {
        onError.invoke(info)
    }

    override fun onMessageSuccess(data: Bundle) {
        // The bundle comes from another process, so the default class loader may not find
        // FakeVoiceDetectionResult; without this the parcelable cannot be unmarshalled.
        data.classLoader = FakeVoiceDetectionResponseHandler::class.java.classLoader
        // Null when the key is missing or holds another type; onResult is still invoked with that
        // null.
        val result = data.getParcelable<FakeVoiceDetectionResult>(RESULT_KEY)
        onResult.invoke(result)
    }

    companion object {
        private const val RESULT_KEY = "content"
    }
}
