/*
 * Builds the request Message for handwriting math detection. Each stroke list becomes a parcelable
 * segment in the message bundle. A Messenger wrapping a HandwritingMathHandler is set as replyTo,
 * so the service's answer reaches the caller's callbacks.
 */
package com.motorola.aiservices.sdk.handwritingmath.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.handwritingmath.model.segment.HandwritingMathSegment
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handwritingmath.connection.HandwritingMathHandler

class HandwritingMathMessagePreparing() {

    fun prepareHandwritingMessage(
        segment: ArrayList<ArrayList<Float>>,
        onResult: (String?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context:Context
    ): Message {
        val msg: Message = Message.obtain(null, MSG_DETECT)
        val handwritingSegment =
            segment.map { element -> HandwritingMathSegment(element) }
        msg.data = bundleOf().apply {
            // map returns a List, but putParcelableArrayList needs an ArrayList, hence the copy.
            putParcelableArrayList(SEGMENT_KEY, ArrayList(handwritingSegment))
        }
        msg.replyTo = Messenger(HandwritingMathHandler(onResult, onError, context))
        return msg
    }

    private companion object {
        private const val MSG_DETECT = 1
        private const val SEGMENT_KEY = "segments"
    }
}
