/*
 * Turns subscribe and unsubscribe replies into a `Status` that carries the context id and any
 * missing permissions.
 */
package com.motorola.aiservices.sdk.contextengine.connection

import android.os.Message
import com.motorola.aiservices.annotation.HardCouplingLogic
import com.motorola.aiservices.contextengine.common.Status

internal class SubscribeContextResponseHandler(private val onResult: (Status) -> Unit) :
    ContextEngineMessageHandler() {

    @HardCouplingLogic
    override fun handleResponse(message: Message): Boolean {
        return when (message.what) {
            // Both codes build the same `Status`, so the callback cannot tell from the result
            // which request it answers.
            MSG_SUBSCRIBE_CONTEXT_RESPONSE,
            MSG_UNSUBSCRIBE_CONTEXT_RESPONSE
            -> {
                val data = message.data
                // Missing keys fall back to 0, 2 and "unknown"; the missing-permissions list stays
                // null when absent.
                val status = data.getInt(KEY_STATUS, 0)
                val statusCode = data.getInt(KEY_STATUS_CODE, 2)
                val id = data.getString(KEY_CONTEXT_ID, "unknown")
                val missingPermissions = data.getStringArrayList(KEY_MISSING_PERMISSIONS)
                onResult(Status(status, statusCode, contextId = id, missingPermissions))
                true
            }
            else -> {
                false
            }
        }
    }
}
