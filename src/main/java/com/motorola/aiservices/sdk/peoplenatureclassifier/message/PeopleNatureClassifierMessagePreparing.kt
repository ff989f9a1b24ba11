/*
 * Builds the request Message for people/nature classification. The bitmap goes into the data
 * Bundle, and a Messenger wrapping a new response handler is set as replyTo. The service's answer
 * therefore comes back to that handler, which calls the given onResult and onError lambdas.
 */
package com.motorola.aiservices.sdk.peoplenatureclassifier.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.peoplenatureclassifier.connection.PeopleNatureClassifierResponseHandler

class PeopleNatureClassifierMessagePreparing {

    fun preparePeopleNatureClassifierMessage(
        bitmap: Bitmap?,
        onResult: (type:String?, confidence:Float) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // No target handler is set here; the request is identified to the receiver by its what
        // code.
        val message = Message.obtain(null, MSG_PEOPLE_NATURE_CLASSIFIER)
        message.data = bundleOf(CONTENT_KEY to bitmap)
        // A new handler is built for every message, so each request carries its own pair of
        // callbacks.
        val handler = PeopleNatureClassifierResponseHandler(
            onResult = onResult,
            onError = onError,
            context
        )
        message.replyTo = Messenger(handler)
        return message
    }

    private companion object {
        private const val MSG_PEOPLE_NATURE_CLASSIFIER = 1
        private const val CONTENT_KEY = "bitmap"
    }

}
