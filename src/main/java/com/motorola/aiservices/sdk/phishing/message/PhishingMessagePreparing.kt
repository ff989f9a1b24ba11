/*
 * Builds the Messages for the four phishing operations: prediction, and reading, adding to or
 * removing from the whitelist. Each method packs the same payload and differs only in the what
 * code. The caller sends the returned Message to the service, and the reply comes back through the
 * attached Messenger to a PhishingResponseHandler, which calls the given callbacks.
 */
package com.motorola.aiservices.sdk.phishing.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.phishing.model.PhishingParams
import com.motorola.aiservices.controller.phishing.model.PhishingResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.phishing.connection.PhishingResponseHandler

class PhishingMessagePreparing {
    fun preparePhishingPredictionMessage(
        params: PhishingParams?,
        onResult: (PhishingResult?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // Each call gets its own handler, so a reply reaches only the callbacks passed with that
        // request, even when several requests are in flight.
        val handler = PhishingResponseHandler(onResult, onError, context)
        // The target Handler is null because this Message is not meant for a local Handler; it
        // must be sent through a Messenger to the service.
        return Message.obtain(null, MSG_PHISHING_PREDICTION).apply {
            // The whole PhishingParams object, which may be null, is stored under the "url" key,
            // whatever the operation.
            data = bundleOf(
                URL_KEY to params
            )
            // Without replyTo the service has no Messenger to answer through, so neither callback
            // would ever run.
            replyTo = Messenger(handler)
        }
    }

    fun prepareGetWhitelistMessage(
        params: PhishingParams?,
        onResult: (PhishingResult?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        val handler = PhishingResponseHandler(onResult, onError, context)
        return Message.obtain(null, MSG_GET_WHITELIST,).apply {
            data = bundleOf(
                URL_KEY to params
            )
            replyTo = Messenger(handler)
        }
    }

    fun preparePutInWhitelistMessage(
        params: PhishingParams?,
        onResult: (PhishingResult?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        val handler = PhishingResponseHandler(onResult, onError, context)
        return Message.obtain(null, MSG_PUT_IN_WHITELIST).apply {
            data = bundleOf(
                URL_KEY to params
            )
            replyTo = Messenger(handler)
        }
    }

    fun prepareRemoveFromWhitelistMessage(
        params: PhishingParams?,
        onResult: (PhishingResult?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        val handler = PhishingResponseHandler(onResult, onError, context)
        return Message.obtain(null, MSG_REMOVE_FROM_WHITELIST).apply {
            data = bundleOf(
                URL_KEY to params
            )
            replyTo = Messenger(handler)
        }
    }

    private companion object {
        private const val URL_KEY = "url"

        /**
         * These what codes must match the ones the service expects; codes 1 to 4 pick prediction,
         * read whitelist, add and remove.
         */
        private const val MSG_PHISHING_PREDICTION = 1
        private const val MSG_GET_WHITELIST= 2
        private const val MSG_PUT_IN_WHITELIST= 3
        private const val MSG_REMOVE_FROM_WHITELIST= 4
    }
}
