/*
 * Builds the two Android Messages that request a model download or cancel one; each carries only
 * its type code and a reply Messenger.
 */
package com.motorola.aiservices.sdk.download.message

import android.os.Handler
import android.os.Message
import android.os.Messenger

internal class DownloadMessagePreparing {
    fun prepareDownloadMessage(handler: Handler): Message =
        Message.obtain(
            null,
            MSG_DOWNLOAD_MODEL,
        ).apply {
            // Replies from the receiving side reach the caller's Handler through this Messenger.
            replyTo = Messenger(handler)
        }

    fun prepareCancelDownloadMessage(handler: Handler): Message =
        Message.obtain(
            null,
            MSG_CANCEL_DOWNLOAD,
        ).apply {
            replyTo = Messenger(handler)
        }

    companion object {
        private const val MSG_DOWNLOAD_MODEL = 102
        private const val MSG_CANCEL_DOWNLOAD = 108
    }
}
