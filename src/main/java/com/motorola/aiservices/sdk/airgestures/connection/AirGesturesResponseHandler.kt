/*
 * Turns the air gestures service's reply Bundle into one integer for onResult, and passes error
 * info to onError. Both methods override ModelHandler hooks.
 */
package com.motorola.aiservices.sdk.airgestures.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class AirGesturesResponseHandler(
    private val onResult: (Int) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context,
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // A reply without this key yields 0.
        val result: Int = data.getInt(KEY_RESULT)
        onResult.invoke(result)
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        onError.invoke(errorInfo)
    }

    companion object {
        private const val KEY_RESULT: String = "result"
    }
}
