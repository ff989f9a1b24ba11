/*
 * Packs the given text into an IPC Message and sets its reply Messenger to a
 * FakeVoiceDetectionResponseHandler, so replies to this message reach the supplied onResult or
 * onError callbacks.
 */
package com.motorola.aiservices.sdk.fakevoicedetection.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.fakevoicedetection.model.FakeVoiceDetectionResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.fakevoicedetection.connection.FakeVoiceDetectionResponseHandler

/**
 * A class for processing text information and filling the [android.os.Bundle] object with this data
 * for further transmission via Inter Process Communication (IPC).
 */
class FakeVoiceDetectionMessagePreparing {
    fun prepareFakeVoiceMessage(
        text: String?,
        onResult: (FakeVoiceDetectionResult?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // Takes a message from the shared pool with no target handler, so it only carries the
        // request code for whoever receives it.
        val message = Message.obtain(null, MSG_FAKE_VOICE_DETECTION)
        // A null text is still put into the Bundle, as a null value under the key.
        message.data = bundleOf(CONTENT_KEY to text)
        val replyHandler = FakeVoiceDetectionResponseHandler(onResult, onError, context)
        // The receiver answers through this Messenger.
        message.replyTo = Messenger(replyHandler)
        return message
    }

    private companion object {
        private const val MSG_FAKE_VOICE_DETECTION = 1
        private const val CONTENT_KEY = "content"
    }
}
