package com.motorola.aiservices.sdk.magictouch.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.magictouch.model.MagicTouchParams
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.magictouch.connection.MagicTouchResponseHandler

/** Builds the magic touch request: the params under one key, and a reply handler of its own. */
internal class MagicTouchMessagePreparing {
    fun prepareMagicTouchMessage(
        params: MagicTouchParams?,
        onResult: (Bitmap?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message = Message.obtain(null, MSG_MAGIC_TOUCH).apply {
        data = bundleOf(CONTENT_KEY to params)
        replyTo = Messenger(MagicTouchResponseHandler(onResult, onError, context))
    }

    /** The service reads the same code and key. */
    internal companion object {
        const val MSG_MAGIC_TOUCH = 1
        const val CONTENT_KEY = "content"
    }
}
