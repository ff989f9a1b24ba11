package com.motorola.aiservices.sdk

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import host.Host
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals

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

/**
 * Binds each of [models] twice, as a caller retrying a bind does, each time with a callback that
 * records its states, and checks that the first one gets no state after the second bind.
 */
fun assertRebindLeavesTheFirstCallback(vararg models: Any) {
    for (model in models) {
        val bind = model.javaClass.methods.first { it.name == "bindToService" || it.name == "registerListener" }
        val states = List(2) { mutableListOf<AIConnectionState>() }
        for (received in states) {
            val type = bind.parameterTypes[0]
            val callback = Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, _, args ->
                (args?.singleOrNull() as? AIConnectionState)?.let { received += it }
                null
            }
            bind.invoke(model, callback, *bind.parameterTypes.drop(1).map { if (it == Boolean::class.java) false else null }.toTypedArray())
        }
        Host.awaitUntil { AIConnectionState.CONNECTED in states[1] }
        assertEquals(model.javaClass.simpleName, listOf(AIConnectionState.UNKNOWN), states[0])
    }
}
