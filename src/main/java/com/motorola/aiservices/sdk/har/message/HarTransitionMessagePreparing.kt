/*
 * Builds the request Message for a transition query the same way HARMessagePreparing builds a
 * single-activity one, with the same what value and the same six sensor keys. Only the replyTo
 * handler differs: a HARTransitionResponseHandler that parses the JSON list of transitions and
 * feeds it to onResult.
 */
package com.motorola.aiservices.sdk.har.message

import android.content.Context
import android.os.Message
import android.os.Messenger

import androidx.core.os.bundleOf

import com.motorola.aiservices.controller.har.model.HarTransitionResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.har.connection.HARTransitionResponseHandler
import com.motorola.aiservices.sdk.har.model.Accelerometer
import com.motorola.aiservices.sdk.har.model.Gyroscope

internal class HarTransitionMessagePreparing {
    private companion object {
        /**
         * Equal to MSG_HAR in HARMessagePreparing, so the what value alone does not tell the two
         * requests apart.
         */
        private const val MSG_HAR_TRANSITION = 1
        private const val ACCELEROMETER_X_KEY = "accelerometer_x_key"
        private const val ACCELEROMETER_Y_KEY = "accelerometer_y_key"
        private const val ACCELEROMETER_Z_KEY = "accelerometer_z_key"

        private const val GYROSCOPE_X_KEY = "gyroscope_x_key"
        private const val GYROSCOPE_Y_KEY = "gyroscope_y_key"
        private const val GYROSCOPE_Z_KEY = "gyroscope_z_key"
    }

    fun prepareHarTransitionMessage(
        accelerometer: Accelerometer?, gyroscope: Gyroscope?,
        onResult: (HarTransitionResult) -> Unit, onError: (ErrorInfo?) -> Unit, context: Context
    ): Message {
        return Message.obtain(null, MSG_HAR_TRANSITION).apply {
            data = bundleOf(
                ACCELEROMETER_X_KEY to accelerometer?.x,
                ACCELEROMETER_Y_KEY to accelerometer?.y,
                ACCELEROMETER_Z_KEY to accelerometer?.z,
                GYROSCOPE_X_KEY to gyroscope?.x,
                GYROSCOPE_Y_KEY to gyroscope?.y,
                GYROSCOPE_Z_KEY to gyroscope?.z,
            )
            // A fresh Messenger per request ties each reply to this call's callbacks; the handler
            // is built with the given Context.
            replyTo = Messenger(
                HARTransitionResponseHandler(
                    onResult,
                    onError,
                    context
                )
            )
        }
    }
}
