package com.motorola.aiservices.sdk.connection

import io.reactivex.rxjava3.subjects.BehaviorSubject
import android.content.ServiceConnection

/**
 * Shared by the AIDL and Messenger connections; Binder is the handle each one exposes once
 * connected.
 */
internal interface AIServiceConnection<Binder> : ServiceConnection {

    /**
     * An observable for the [AIConnectionState] subject. Use it to observe the connection state to
     * the AI service.
     */
    val state: BehaviorSubject<AIConnectionState>

    /**
     * Null until the service connects and again after it disconnects.
     */
    var binder: Binder?

    /**
     * Binds to AI service given a proper [action] intent action string, with the [shouldLoad]
     * flag and the optional [timeout].
     */
    fun bindToService(action: String, shouldLoad: Boolean = false, timeout: Int? = null): Boolean

    /** Unbinds from the AI service. */
    fun unbindFromService()

    /** Updates the connection state as being an error. */
    fun onBindError()
}

/** The [AIServiceConnection.binder], for callers that write `getBinder()`. */
internal fun <Binder> AIServiceConnection<Binder>.getBinder(): Binder? = binder

/** The [AIServiceConnection.state], for callers that write `getState()`. */
internal fun AIServiceConnection<*>.getState(): BehaviorSubject<AIConnectionState> = state
