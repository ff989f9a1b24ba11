/*
 * Builds the request Message for air gestures. Each inner coordinate list becomes one
 * AirGesturesParams, and the resulting list goes into the Bundle. replyTo carries a Messenger
 * wrapping a response handler, so the service's reply reaches the given callbacks.
 */
package com.motorola.aiservices.sdk.airgestures.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.airgestures.model.AirGesturesParams
import com.motorola.aiservices.sdk.airgestures.connection.AirGesturesResponseHandler
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

class AirGesturesMessagePreparing {

    fun prepareAirGesturesMessage(
        content: ArrayList<ArrayList<Int>>,
        onResult: (Int) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context,
    ): Message {
        return Message.obtain(
            null,
            MSG_AIR_GESTURES,
        ).apply {
            // Order is kept: the list at index i of content becomes params i. An empty content
            // yields an empty list.
            val groups: List<AirGesturesParams> = content.map { coordinates ->
                AirGesturesParams(coordinates)
            }
            data = bundleOf().apply {
                putParcelableArrayList(AIR_GESTURES_KEY, ArrayList(groups))
            }
            // A new handler is made for each message, so each request's reply goes to its own
            // callbacks.
            replyTo = Messenger(
                AirGesturesResponseHandler(
                    onResult = onResult,
                    onError = onError,
                    context = context,
                ),
            )
        }
    }

    private companion object {
        private const val MSG_AIR_GESTURES: Int = 1
        private const val AIR_GESTURES_KEY: String = "air_gestures"
    }
}
