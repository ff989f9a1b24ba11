/*
 * Builds the request Message for a single activity recognition. Six Bundle entries carry the x, y
 * and z FloatArrays of both sensors, and replyTo wraps a new HARResponseHandler so the service's
 * answer reaches the given callbacks. The method only builds the Message; sending it is left to
 * the caller.
 */
package com.motorola.aiservices.sdk.har.message

import android.content.Context
import android.os.Message
import android.os.Messenger

import androidx.core.os.bundleOf

import com.motorola.aiservices.controller.har.model.HARResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.har.connection.HARResponseHandler
import com.motorola.aiservices.sdk.har.model.Accelerometer
import com.motorola.aiservices.sdk.har.model.Gyroscope

internal class HARMessagePreparing {
    private companion object {
        private const val MSG_HAR = 1

        private const val ACCELEROMETER_X_KEY = "accelerometer_x_key"
        private const val ACCELEROMETER_Y_KEY = "accelerometer_y_key"
        private const val ACCELEROMETER_Z_KEY = "accelerometer_z_key"

        private const val GYROSCOPE_X_KEY = "gyroscope_x_key"
        private const val GYROSCOPE_Y_KEY = "gyroscope_y_key"
        private const val GYROSCOPE_Z_KEY = "gyroscope_z_key"
    }

    fun prepareHARMessage(
        accelerometer: Accelerometer?, gyroscope: Gyroscope?,
        onResult: (HARResult) -> Unit, onError: (ErrorInfo?) -> Unit, context: Context
    ): Message {
        // Message.obtain takes an instance from the global pool with no target Handler and sets
        // what to MSG_HAR.
        return Message.obtain(null, MSG_HAR).apply {
            // A null sensor stores null under its three keys rather than leaving them out, so the
            // receiver always finds all six keys.
            data = bundleOf(
                ACCELEROMETER_X_KEY to accelerometer?.x,
                ACCELEROMETER_Y_KEY to accelerometer?.y,
                ACCELEROMETER_Z_KEY to accelerometer?.z,
                GYROSCOPE_X_KEY to gyroscope?.x,
                GYROSCOPE_Y_KEY to gyroscope?.y,
                GYROSCOPE_Z_KEY to gyroscope?.z,
            )
            replyTo = Messenger(
                HARResponseHandler(
                    onResult,
                    onError,
                    context,
                )
            )
        }
    }
}
