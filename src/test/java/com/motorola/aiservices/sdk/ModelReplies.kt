package com.motorola.aiservices.sdk

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import host.Host

/** What a model's callback received, in order, for the tests of the models' replies. */
abstract class ModelReplies {
    protected val log = mutableListOf<Any?>()

    /** Waits for the model's binding, then for [count] results of what [send] asks. */
    protected fun results(count: Int, send: () -> Unit): List<Any?> {
        Host.awaitUntil { "bind CONNECTED" in log }
        log.clear()
        send()
        Host.awaitUntil { log.size >= count }
        return log
    }

    protected fun bound(state: AIConnectionState) {
        log += "bind $state"
    }

    protected fun error(errorInfo: ErrorInfo?) {
        log += "error ${errorInfo?.errorCode}"
    }
}
