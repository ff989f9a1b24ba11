/*
 * Builds the request Message for text recognition. The image, rotation and a language string go
 * into the data Bundle, and a Messenger around a new response handler is attached so the service's
 * reply reaches the given callbacks.
 */
package com.motorola.aiservices.sdk.textrecognition.message

import android.content.Context
import android.os.Message
import android.os.Messenger

import androidx.core.os.bundleOf

import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.textrecognition.connection.TextRecognitionResponseHandler
import com.motorola.aiservices.sdk.textrecognition.model.TextRecognitionLanguage
import com.motorola.aiservices.sdk.textrecognition.model.TextRecognitionParams
import com.motorola.aiservices.sdk.textrecognition.model.TextRecognitionResult

class TextRecognitionMessagePreparing {

    private companion object {
        private const val MSG_RECOGNIZE = 1
        private const val IMAGE_KEY = "image"
        private const val ROTATION_KEY = "rotation"
        private const val LANGUAGE_KEY = "language"
        private const val LATIN = "latin"
        private const val CHINESE = "chinese"
        private const val JAPANESE = "japanese"
    }

    /**
     * Maps the enum to the string sent to the service, for example CHINESE becomes "chinese". The
     * when has no else branch, so adding an enum constant will not compile until it is mapped
     * here.
     */
    private fun getLanguageString(language: TextRecognitionLanguage): String {
        return when (language) {
            TextRecognitionLanguage.LATIN -> LATIN
            TextRecognitionLanguage.CHINESE -> CHINESE
            TextRecognitionLanguage.JAPANESE -> JAPANESE
        }
    }

    fun prepareMessage(
        params: TextRecognitionParams,
        onResult: (TextRecognitionResult) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // The what code 1 marks this as a recognize request, and the target is null because the
        // caller's Messenger delivers it.
        val msg = Message.obtain(null, MSG_RECOGNIZE)
        // bundleOf chooses how to store each value by its runtime type and throws
        // IllegalArgumentException for a type a Bundle cannot hold.
        msg.data = bundleOf(
            IMAGE_KEY to params.image,
            ROTATION_KEY to params.rotation,
            LANGUAGE_KEY to getLanguageString(params.language)
        )
        // A new handler per message keeps each request's reply tied to its own callbacks.
        val handler = TextRecognitionResponseHandler(onResult, onError, context)
        msg.replyTo = Messenger(handler)
        return msg
    }
}
