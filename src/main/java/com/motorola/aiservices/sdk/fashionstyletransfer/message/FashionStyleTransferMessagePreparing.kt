/*
 * Builds the Messenger requests for the five fashion style transfer operations. Each method puts
 * the optional params under the same input key and tags the message with its own what code. It
 * also attaches a new FashionStyleTransferResponseHandler as replyTo, so the service's answer
 * reaches the callbacks given for that call on the main thread. The caller sends the returned
 * message, and nothing is kept here between calls.
 */
package com.motorola.aiservices.sdk.fashionstyletransfer.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.fashionstyletransfer.model.FashionStyleTransferParams
import com.motorola.aiservices.controller.fashionstyletransfer.model.FashionStyleTransferResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.fashionstyletransfer.connection.FashionStyleTransferResponseHandler

internal class FashionStyleTransferMessagePreparing {

    /**
     * Request with what code 3; a null params is still put into the bundle, as a null entry under
     * the input key.
     */
    fun prepareApproachOilPaintingMessage(
        params: FashionStyleTransferParams?,
        onResult: (FashionStyleTransferResult?) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_APPROACH_OIL_PAINTING).apply {
            data = bundleOf(CONTENT_KEY to params)
            // Each message gets its own handler, so a reply is tied to the callbacks passed with
            // this request rather than to an earlier one.
            replyTo = Messenger(FashionStyleTransferResponseHandler(onResult, onError, context))
        }
    }

    /**
     * Same layout as the other requests, with what code 4.
     */
    fun prepareApproachOpenCVMessage(
        params: FashionStyleTransferParams?,
        onResult: (FashionStyleTransferResult?) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_APPROACH_OPEN_CV).apply {
            data = bundleOf(CONTENT_KEY to params)
            replyTo = Messenger(FashionStyleTransferResponseHandler(onResult, onError, context))
        }
    }

    fun prepareApproachGenerativeMessage(
        params: FashionStyleTransferParams?,
        onResult: (FashionStyleTransferResult?) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_APPROACH_GENERATIVE).apply {
            data = bundleOf(CONTENT_KEY to params)
            replyTo = Messenger(FashionStyleTransferResponseHandler(onResult, onError, context))
        }
    }

    /**
     * Request with what code 1; the bundle and reply wiring match the other methods.
     */
    fun prepareFindPatchesMessage(
        params: FashionStyleTransferParams?,
        onResult: (FashionStyleTransferResult?) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_FIND_PATCHES).apply {
            data = bundleOf(CONTENT_KEY to params)
            replyTo = Messenger(FashionStyleTransferResponseHandler(onResult, onError, context))
        }
    }

    /**
     * Request with what code 5; only the what value separates it from the other four.
     */
    fun prepareRunAllMessage(
        params: FashionStyleTransferParams?,
        onResult: (FashionStyleTransferResult?) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_RUN_ALL).apply {
            data = bundleOf(CONTENT_KEY to params)
            replyTo = Messenger(FashionStyleTransferResponseHandler(onResult, onError, context))
        }
    }

    /**
     * The requests differ only in these what values, so two operations sharing a value could not
     * be told apart in the message. The input key here differs from the result key the reply
     * handler reads.
     */
    private companion object {
        private const val MSG_FIND_PATCHES = 1
        private const val MSG_APPROACH_GENERATIVE = 2
        private const val MSG_APPROACH_OIL_PAINTING = 3
        private const val MSG_APPROACH_OPEN_CV = 4
        private const val MSG_RUN_ALL = 5
        private const val CONTENT_KEY = "input"
    }
}
