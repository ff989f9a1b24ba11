/*
 * Passes the list of supported contexts from its reply to `onResult`.
 */
package com.motorola.aiservices.sdk.contextengine.connection

import android.os.Message
import com.motorola.aiservices.annotation.HardCouplingLogic

internal class SupportedContextsResponseHandler(private val onResult: (ArrayList<String>) -> Unit) :
    ContextEngineMessageHandler() {

    @HardCouplingLogic
    override fun handleResponse(message: Message): Boolean {
        return when (message.what) {
            MSG_SUPPORTED_CONTEXTS -> {
                // If the key is absent, `onResult` is not called, but the reply is still reported
                // as handled.
                message.data.getStringArrayList(KEY_SUPPORTED_CONTEXTS)?.let {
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
