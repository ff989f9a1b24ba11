/*
 * Builds Android Message objects for four requests: key extraction, key sentence extraction,
 * setting a language and translating. Each method obtains a Message with its own what code and
 * stores the input string under one shared bundle key. It also sets replyTo to a Messenger
 * wrapping a new KeyExtractionResponseHandler, so any reply is decoded as a string list and passed
 * to the given callbacks. The caller sends the returned Message.
 */
package com.motorola.aiservices.sdk.keyextraction.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.keyextraction.connection.KeyExtractionResponseHandler

class KeyExtractionMessagePreparing {
    fun prepareKeyExtractionMessage(
        content: String?,
        onResult: (List<String?>) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // The target Handler is null, so this Message is meant to be sent through a Messenger, not
        // dispatched locally.
        return Message.obtain(null, MSG_KEY_EXTRACTION)
            .apply {
                // A null content is still stored, as a null entry under the key.
                data = bundleOf(CONTENT_KEY to content)
                // Each call creates its own handler, so a reply to this message reaches only the
                // callbacks passed in this call.
                replyTo = Messenger(
                    KeyExtractionResponseHandler(
                        onResult,
                        onError,
                        context
                    )
                )
            }
    }

    fun prepareKeySentenceExtractionMessage(
        content: String?,
        onResult: (List<String?>) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_KEY_SENTENCE_EXTRACTION)
            .apply {
                data = bundleOf(CONTENT_KEY to content)
                replyTo = Messenger(
                    KeyExtractionResponseHandler(
                        onResult,
                        onError,
                        context
                    )
                )
            }
    }

    fun prepareSetLanguageMessage(
        language: String?,
        onResult: (List<String?>) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_SET_LANGUAGE).apply {
            // The language goes under the same key as text content, so only the what code tells a
            // receiver which request this is.
            data = bundleOf(CONTENT_KEY to language)
            replyTo = Messenger(
                KeyExtractionResponseHandler(
                    onResult,
                    onError,
                    context
                )
            )
        }
    }

    fun prepareSetTranslateMessage(
        text: String?,
        onResult: (List<String?>) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_TRANSLATE).apply {
            data = bundleOf(CONTENT_KEY to text)
            replyTo = Messenger(
                KeyExtractionResponseHandler(
                    onResult,
                    onError,
                    context
                )
            )
        }
    }

    /**
     * All four requests share CONTENT_KEY, so the what codes are the only values that set them
     * apart.
     */
    private companion object {
        private const val CONTENT_KEY = "text"
        private const val MSG_KEY_EXTRACTION = 1
        private const val MSG_KEY_SENTENCE_EXTRACTION = 2
        private const val MSG_SET_LANGUAGE = 3
        private const val MSG_TRANSLATE = 4
    }
}
