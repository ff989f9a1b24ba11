/*
 * Builds the request Message for a content filter classification. The text and chunk size go into
 * its data bundle, and a new response handler wrapped in a Messenger becomes replyTo, so the
 * service's answer reaches the given callbacks.
 */
package com.motorola.aiservices.sdk.contentfilter.message

import android.content.Context
import android.os.Message
import android.os.Messenger

import androidx.core.os.bundleOf

import com.motorola.aiservices.controller.contentfilter.model.ContentFilterResult
import com.motorola.aiservices.sdk.contentfilter.connection.ContentFilterResponseHandler
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/**
 * For internal use only
 */
class ContentFilterMessagePreparing {
    fun prepareContentFilterClassificationMessage(
        content: String?,
        chunkSize: Int?,
        onResult: (ContentFilterResult) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context,
    ): Message {
        val msg = Message.obtain(null, MSG_CONTENT_FILTER_CLASSIFICATION)
        msg.data = bundleOf(
            CONTENT_KEY to content,
            CHUNK_SIZE_KEY to chunkSize
        )
        val handler = ContentFilterResponseHandler(onResult, onError, context)
        // Each call makes its own handler, so a reply reaches the onResult and onError of the
        // request that sent it.
        msg.replyTo = Messenger(handler)
        return msg
    }
    private companion object {
        private const val MSG_CONTENT_FILTER_CLASSIFICATION = 1
        private const val CONTENT_KEY = "content"
        private const val CHUNK_SIZE_KEY = "chunk_size"
    }
}
