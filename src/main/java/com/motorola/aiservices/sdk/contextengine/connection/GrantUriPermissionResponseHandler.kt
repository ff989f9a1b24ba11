/*
 * Builds a `Status` from a grant-URIs reply and hands it to `onResult`. No context id or
 * missing-permissions list is read.
 */
package com.motorola.aiservices.sdk.contextengine.connection

import android.os.Message
import com.motorola.aiservices.annotation.HardCouplingLogic
import com.motorola.aiservices.contextengine.common.Status

internal class GrantUriPermissionResponseHandler(private val onResult: (Status) -> Unit) :
    ContextEngineMessageHandler() {

    @HardCouplingLogic
    override fun handleResponse(message: Message): Boolean {
        return when (message.what) {
            MSG_GRANT_URIS_RESULT -> {
                val data = message.data
                // A missing status becomes 0 and a missing status code becomes 2, so the callback
                // always gets a `Status`.
                val status = data.getInt(KEY_STATUS, 0)
                val statusCode = data.getInt(KEY_STATUS_CODE, 2)
                onResult(Status(status, statusCode, null, null))
                true
            }
            else -> {
                false
            }
        }
    }
}
