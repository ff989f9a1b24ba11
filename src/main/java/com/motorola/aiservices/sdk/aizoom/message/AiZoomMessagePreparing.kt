/*
 * Builds the zoom request for the service: a message carrying the image, the caller's uid and the
 * frame count, with a reply Messenger that routes the service's answer to the given callbacks.
 */
package com.motorola.aiservices.sdk.aizoom.message

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Message
import android.os.Messenger
import android.os.Process
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.aizoom.connection.AiZoomResponseHandler
import com.motorola.aiservices.sdk.aizoom.data.AiZoomArtifactRisk
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

class AiZoomMessagePreparing {
    companion object {
        internal const val MSG_APPLY_ZOOM = 1
        const val IMAGE_PARAM = "image"
        const val CLIENT_UID_PARAM = "client_uid"
        private const val FRAMES_PARAM = "frames_number"
    }

    fun prepareMessage(
        image: Bitmap,
        framesNumber: Int,
        onResult: (ArrayList<Uri>, AiZoomArtifactRisk) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // No target handler is set; the message is dispatched by whoever sends it.
        val msg = Message.obtain(
            /* h = */ null,
            /* what = */ MSG_APPLY_ZOOM
        )
        msg.data = bundleOf(
            IMAGE_PARAM to image,
            CLIENT_UID_PARAM to Process.myUid(),
            FRAMES_PARAM to framesNumber
        )
        // A new handler per request binds this call's onResult and onError to its own reply.
        val aiZoomResponseHandler = AiZoomResponseHandler(
            onResult = onResult,
            onError = onError,
            context = context
        )
        // The service answers through replyTo, so without it no result or error reaches the
        // callbacks.
        msg.replyTo = Messenger(aiZoomResponseHandler)
        return msg
    }
}
