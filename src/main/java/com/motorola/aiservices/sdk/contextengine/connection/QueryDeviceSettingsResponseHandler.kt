/*
 * Passes a device-settings reply bundle to `onResult` unread, so the receiver must pick out the
 * keys itself.
 */
package com.motorola.aiservices.sdk.contextengine.connection

import android.os.Bundle
import android.os.Message
import com.motorola.aiservices.annotation.HardCouplingLogic

internal class QueryDeviceSettingsResponseHandler(private val onResult: (Bundle) -> Unit) :
    ContextEngineMessageHandler() {

    @HardCouplingLogic
    override fun handleResponse(message: Message): Boolean {
        return when (message.what) {
            MSG_QUERY_DEVICE_SETTINGS_RESULT -> {
                // The message's own bundle is passed, not a copy made here.
                onResult(message.data)
                true
            }
            else -> {
                false
            }
        }
    }
}
