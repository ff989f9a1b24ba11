/*
 * Base handler for replies from the AI service, running on the main looper so subclass callbacks
 * arrive on the UI thread. handleMessage switches on the what code. Success hands the bundle to
 * the subclass, an error bundle is turned into an ErrorInfo, and the overload code becomes a fixed
 * too-many-requests error. Any other code is only logged when debug logging is on.
 */
package com.motorola.aiservices.sdk.handler

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.motorola.aiservices.annotation.HardCouplingLogic
import com.motorola.aiservices.sdk.R
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

abstract class ModelHandler(
    private val context: Context
) : Handler(Looper.getMainLooper()) {

    @HardCouplingLogic
    override fun handleMessage(message: Message) {
        super.handleMessage(message)
        if (Logger.DEBUG) Log.d(Logger.tag, "handleMessage - ${message.what}")
        when (message.what) {
            MSG_SUCCESS -> onMessageSuccess(message.data)
            MSG_ERROR -> onError(message.data)
            MSG_OVERLOAD_ERROR -> onOverloadError()
        }
    }

    protected abstract fun onMessageSuccess(data: Bundle)

    /**
     * Called when the service reports an error.
     * */
    protected abstract fun onErrorReceived(info: ErrorInfo)

    /**
     * A nonzero error_code keeps the service's message, or the generic text if none was sent. A
     * missing or zero code drops the message, logs only the serialized exception and reports code
     * 0 with the generic text. For example, code 0 with message "x" reaches the subclass as the
     * unknown error string.
     */
    private fun onError(data: Bundle) {
        val exception = data.getSerializable(KEY_ERROR) as? Exception
        val sdkErrorCode = data.getInt(KEY_ERROR_CODE, 0)
        val error = data.getString(KEY_ERROR_MESSAGE) ?: (context.getString(R.string.unknown_error))
        if (sdkErrorCode != 0) {
            val sdkError = ErrorCode.getByValue(sdkErrorCode)
            onErrorReceived(ErrorInfo(sdkError, error))
        } else {
            Log.e(Logger.tag, "onError - ${exception?.message}")
            val sdkError = ErrorCode.getByValue(sdkErrorCode)
            onErrorReceived(ErrorInfo(sdkError, context.getString(R.string.unknown_error)))
        }
    }

    private fun onOverloadError() {
        onErrorReceived(ErrorInfo(ErrorCode.TOO_MANY_REQUESTS, "Service is overloaded! Try again later."))
    }

    companion object {
        private const val MSG_SUCCESS = 1
        private const val MSG_ERROR = -1
        private const val MSG_OVERLOAD_ERROR = -2

        private const val KEY_ERROR = "error"
        private const val KEY_ERROR_CODE = "error_code"
        private const val KEY_ERROR_MESSAGE = "error_message"
    }
}
