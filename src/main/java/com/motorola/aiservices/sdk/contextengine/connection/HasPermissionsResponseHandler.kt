/*
 * Passes the integer list from a permissions-query reply to `onResult`.
 */
package com.motorola.aiservices.sdk.contextengine.connection

import android.os.Message
import com.motorola.aiservices.annotation.HardCouplingLogic

internal class HasPermissionsResponseHandler(private val onResult: (ArrayList<Int>) -> Unit) :
    ContextEngineMessageHandler() {

    @HardCouplingLogic
    override fun handleResponse(message: Message): Boolean {
        return when (message.what) {
            MSG_PERMISSIONS_QUERY_RESULT -> {
                // If the key is absent, `onResult` is never called, yet the reply still counts as
                // handled.
                message.data.getIntegerArrayList(KEY_PERMISSIONS_RESULT)?.let {
                    onResult(it)
                }
                true
            }
            else -> {
                false
            }
        }
    }
}
