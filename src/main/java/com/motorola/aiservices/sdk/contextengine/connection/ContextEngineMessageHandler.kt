/*
 * Receives context-engine reply messages on the main thread and routes them by their `what` code.
 * `handleMessage` logs each code, then either logs the exception carried by an unknown-message
 * reply or passes the message to the subclass's `handleResponse`. A `false` from `handleResponse`
 * is only logged, so an unrecognised reply is dropped without error. The companion object holds
 * the message codes and bundle keys that the subclasses match and read.
 */
package com.motorola.aiservices.sdk.contextengine.connection

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.motorola.aiservices.annotation.HardCouplingLogic
import com.motorola.aiservices.sdk.core.log.Logger

/**
 * Binding to the main looper means every `handleResponse` and every result callback in a subclass
 * runs on the main thread.
 */
abstract class ContextEngineMessageHandler : Handler(Looper.getMainLooper()) {
    companion object {
        private const val KEY_ERROR = "error"

        internal const val MSG_SUBSCRIBE_CONTEXT_RESPONSE = 104
        internal const val MSG_UNSUBSCRIBE_CONTEXT_RESPONSE = 105
        internal const val MSG_SUPPORTED_CONTEXTS = 106
        internal const val MSG_SUPPORTED_PREDICATES = 107
        /**
         * This code is consumed in `handleMessage` and never reaches `handleResponse`.
         */
        internal const val MSG_UNKNOWN = 108
        internal const val MSG_PERMISSIONS_QUERY_RESULT = 110
        internal const val MSG_GRANT_URIS_RESULT = 112
        internal const val MSG_QUERY_DEVICE_SETTINGS_RESULT = 114
        internal const val MSG_GET_LEARNT_LOCATIONS_RESULT = 116

        internal const val KEY_STATUS = "status"
        internal const val KEY_STATUS_CODE = "status_code"
        internal const val KEY_CONTEXT_ID = "contextId"
        internal const val KEY_SUPPORTED_CONTEXTS = "supported_contexts"
        internal const val KEY_SUPPORTED_PREDICATES = "supported_predicates"
        internal const val KEY_PERMISSIONS_RESULT = "permissions_granted"
        internal const val KEY_MISSING_PERMISSIONS = "missing_permissions"
        internal const val KEY_LEARNT_LOCATIONS_RESULT = "learnt_locations_result"
    }

    /**
     * Returns `true` when the message code belongs to this subclass, even if its payload was
     * empty.
     */
    protected abstract fun handleResponse(message: Message): Boolean

    private fun handleUnknownMessage(data: Bundle) {

        // A missing value, or a serializable value that is not an `Exception`, is ignored without
        // any log.
        data.getSerializable(KEY_ERROR)?.let {
            if (it is Exception) it else null
        }?.let {
            if (Logger.DEBUG) {
                Log.d(Logger.tag, "received unknown message with exception ${it.localizedMessage}")
            }
        }
    }

    // Handler
    @HardCouplingLogic
    override fun handleMessage(message: Message) {
        super.handleMessage(message)

        if (Logger.DEBUG) {
            Log.d(Logger.tag, "handleMessage - ${message.what}")
        }
        // Only the unknown-message code is treated here; every other code, including ones no
        // subclass knows, goes to `handleResponse`.
        when (message.what) {
            MSG_UNKNOWN -> {
                handleUnknownMessage(message.data)
            }
            else -> {
                val handled = handleResponse(message)
                if (handled.not()) {
                    if (Logger.DEBUG) {
                        Log.d(Logger.tag, "Dont know how to handle unknown response ${message.what}")
                    }
                }
            }
        }
    }
}
