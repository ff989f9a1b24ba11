package com.motorola.aiservices.sdk.objectextraction.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.objectextraction.model.ObjectExtractionParams
import com.motorola.aiservices.controller.objectextraction.model.ObjectExtractionResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.objectextraction.connection.ObjectExtractionResponseHandler

/** Builds the object extraction request: the params under one key, and a reply handler of its own. */
internal class ObjectExtractionMessagePreparing {
    fun prepareObjectExtractionMessage(
        content: ObjectExtractionParams?,
        onResult: (ObjectExtractionResult?) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context
    ): Message = Message.obtain(null, MSG_OBJECT_EXTRACTION).apply {
        data = bundleOf(CONTENT_KEY to content)
        replyTo = Messenger(ObjectExtractionResponseHandler(onResult, onError, context))
    }

    /** The service reads the same code and key. */
    internal companion object {
        const val MSG_OBJECT_EXTRACTION = 1
        const val CONTENT_KEY = "content"
    }
}
