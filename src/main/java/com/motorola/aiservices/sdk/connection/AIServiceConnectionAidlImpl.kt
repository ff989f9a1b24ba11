package com.motorola.aiservices.sdk.connection

import io.reactivex.rxjava3.subjects.BehaviorSubject
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log
import com.motorola.aiservices.IMotAIService
import com.motorola.aiservices.sdk.core.log.Logger

/** Handles a bindService connection with the AI service using an AIDL interface. */
internal class AIServiceConnectionAidlImpl(private val context: Context) :
    AIServiceConnection<IMotAIService> {

    override var binder: IMotAIService? = null
    override var state: BehaviorSubject<AIConnectionState> = BehaviorSubject.createDefault(AIConnectionState.UNKNOWN)
    /** Whether a bind was asked for since the last unbind, so the connection is registered. */
    private var bound = false

    /** Binds to service with the bind flags fitting the SDK level. */
    private fun bindService(intent: Intent): Boolean {
        bound = true
        // From API 34 on, the bind also passes BIND_FOREGROUND_SERVICE_WHILE_AWAKE; earlier levels
        // bind with BIND_AUTO_CREATE alone.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.bindService(
                intent,
                this,
                Context.BIND_FOREGROUND_SERVICE_WHILE_AWAKE or Context.BIND_AUTO_CREATE,
            )
        } else context.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    /**
     * Initiates the connection with the AI service given a proper [action] intent action string,
     * passing the [shouldLoad] flag and, if set, the [timeout] as extras.
     */
    private fun connect(action: String, shouldLoad: Boolean, timeout: Int?): Boolean {
        val serviceAction = Intent(action)
        // Resolving an explicit component keeps the bind on the AI service package even if other
        // apps declare the same action.
        val componentName = findAiServiceComponentName(serviceAction)
        val found = if (componentName != null) {
            if (Logger.DEBUG) Log.d(Logger.tag, "Found AI Service for action=$action")
            serviceAction.component = componentName
            serviceAction.putExtra(INSTANT_LOAD_KEY, shouldLoad)
            // With no timeout the extra is left out entirely rather than sent with a placeholder
            // value.
            if(timeout != null) serviceAction.putExtra(TIMEOUT_KEY, timeout)
            serviceAction.putExtra(SDK_VERSION_KEY, "1.1.79.2-2c26033e")
            bindService(serviceAction)
        } else {
            // With no matching service the state moves to ERROR and false is returned without
            // attempting a bind.
            Log.e(Logger.tag, "Didn't find AI service for action = $action")
            onBindError()
            false
        }
        return found
    }

    private fun findAiServiceComponentName(intent: Intent): ComponentName? {
        val services = context.packageManager.queryIntentServices(intent, 0)
        // The first resolved service from AI_SERVICE_PACKAGE is used; matches from other packages
        // are ignored.
        val serviceResolveInfo =
            services.find { it.serviceInfo.packageName == AI_SERVICE_PACKAGE } ?: return null
        val serviceInfo = serviceResolveInfo.serviceInfo
        return serviceInfo?.run { ComponentName(packageName, name) }
    }

    /** Tries to bind to the AI service with the specified [action] unless already connected. */
    override fun bindToService(action: String, shouldLoad: Boolean, timeout: Int?): Boolean {
        if (Logger.DEBUG) Log.d(Logger.tag, "SDK - bindToService - $action")
        // Only CONNECTED skips the bind; UNKNOWN, DISCONNECTED and ERROR all start a new attempt.
        return if (state.value != AIConnectionState.CONNECTED) {
            connect(action, shouldLoad, timeout)
        } else true
    }

    /** Updates the connection state as being an error and marks the binder as null. */
    override fun onBindError() {
        if (Logger.DEBUG) Log.d(Logger.tag, "SDK - onBindError")
        if (state.value != AIConnectionState.ERROR) {
            state.onNext(AIConnectionState.ERROR)
        }
        // Clearing the binder keeps later calls from reaching a service whose bind failed.
        binder = null
    }

    /** Sets the AIDL AI service inside of the connection and notifies the state subject. */
    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "SDK - onServiceConnected")
        // asInterface returns null for a null IBinder, so binder can stay null even as CONNECTED
        // is set.
        binder = IMotAIService.Stub.asInterface(service)
        if (state.value != AIConnectionState.CONNECTED) {
            state.onNext(AIConnectionState.CONNECTED)
        }
    }

    /** Updates the connection state by the client when the service has been disconnected. */
    override fun onServiceDisconnected(className: ComponentName?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "SDK - onServiceDisconnected")
        if (state.value != AIConnectionState.DISCONNECTED) {
            state.onNext(AIConnectionState.DISCONNECTED)
        }
        binder = null
    }

    /** Unbinds the connection from the AI service. */
    override fun unbindFromService() {
        if (Logger.DEBUG) Log.d(Logger.tag, "SDK - unbindFromService")
        // Guarded because unbindService throws IllegalArgumentException for a connection that is
        // not registered; a pending bind or one whose service was lost is registered.
        if (bound) {
            context.unbindService(this)
            bound = false
            // onServiceDisconnected does not run for a client-initiated unbind, so the state is
            // reset to UNKNOWN here.
            state.onNext(AIConnectionState.UNKNOWN)
        }
    }

    companion object {
        private const val AI_SERVICE_PACKAGE = "com.motorola.aiservices"
        private const val INSTANT_LOAD_KEY = "should_load"
        private const val TIMEOUT_KEY = "timeout"
        private const val SDK_VERSION_KEY = "sdk_version"
    }
}
