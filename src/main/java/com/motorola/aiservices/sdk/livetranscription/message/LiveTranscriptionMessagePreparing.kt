/*
 * Builds the request message for the live transcription service and pairs it with a new reply
 * handler that routes the service's answer back to the caller's callbacks.
 */
package com.motorola.aiservices.sdk.livetranscription.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.livetranscription.model.LiveTranscriptionParams
import com.motorola.aiservices.controller.livetranscription.model.LiveTranscriptionResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.livetranscription.connection.LiveTranscriptionResponseHandler

/**
 * Preparing LiveTranscription Messages
 */
internal class LiveTranscriptionMessagePreparing {

    fun prepareMessage(
        input: LiveTranscriptionParams,
        onResult: (LiveTranscriptionResult?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ) : Message{
        val message = Message.obtain(null, AUDIO_BUFFER_MSG)
        // The params travel under the "content" key of the message bundle.
        message.data = bundleOf(INPUT_KEY to input)
        // Each message gets its own handler, so the reply reaches the callbacks of this call and
        // not those of an earlier one.
        message.replyTo = Messenger(LiveTranscriptionResponseHandler(onResult, onError, context))
        return message
    }

    private companion object {
        private const val AUDIO_BUFFER_MSG = 1
        private const val INPUT_KEY = "content"
    }
}
