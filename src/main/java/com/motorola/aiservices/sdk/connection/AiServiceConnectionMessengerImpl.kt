package com.motorola.aiservices.sdk.connection

import io.reactivex.rxjava3.subjects.BehaviorSubject
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.DeadObjectException
import android.os.IBinder
import android.os.Messenger
import android.util.Log
import com.motorola.aiservices.sdk.core.log.Logger

/** Handles a bindService connection with the AI service using a Messenger interface. */
internal class AiServiceConnectionMessengerImpl(private val context: Context) :
    AIServiceConnection<Messenger> {

    override var binder: Messenger? = null
    /**
     * Starts at UNKNOWN, which tells "never bound" apart from DISCONNECTED after a lost service.
     */
    override var state: BehaviorSubject<AIConnectionState> = BehaviorSubject.createDefault(AIConnectionState.UNKNOWN)
    /** Whether a bind was asked for since the last unbind, so the connection is registered. */
    private var bound = false

    /** Binds to service with the bind flags fitting the SDK level. */
    private fun bindService(intent: Intent): Boolean {
        bound = true
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            context.bindService(
                intent,
                this,
                Context.BIND_FOREGROUND_SERVICE_WHILE_AWAKE or Context.BIND_AUTO_CREATE,
            )
        } else context.bindService(intent, this, Context.BIND_AUTO_CREATE)
    }

    /** Tries to bind to the AI service with the specified [action] unless already connected. */
    override fun bindToService(action: String, shouldLoad: Boolean, timeout: Int?): Boolean {
        if (Logger.DEBUG) Log.d(Logger.tag, "SDK - bindToService - $action")
        return if (state.value != AIConnectionState.CONNECTED) {
            // setPackage makes the intent explicit, so only the AI service package can take the
            // bind.
            val bindIntent =
                Intent(action)
                    .setPackage(AI_SERVICE_PACKAGE)
                    .putExtra(INSTANT_LOAD_KEY, shouldLoad)
            // With no timeout the extra is left out entirely rather than sent with a placeholder
            // value.
            if (timeout != null) bindIntent.putExtra(TIMEOUT_KEY, timeout)
            bindIntent.putExtra(SDK_VERSION_KEY, "1.1.79.2-2c26033e")
            // A false result means the system found nothing to bind; the state moves to ERROR and
            // false is returned.
            val serviceStatus = bindService(bindIntent)
            if (!serviceStatus) {
                onBindError()
            }
            serviceStatus
        } else true
    }

    /** Updates the connection state as being an error. */
    override fun onBindError() {
        if (Logger.DEBUG) Log.d(Logger.tag, "SDK - onBindError")
        if (state.value != AIConnectionState.ERROR) {
            // This is already the error path, so a DeadObjectException here is only logged.
            try {
                state.onNext(AIConnectionState.ERROR)
            } catch (e: DeadObjectException) {
                Log.e(Logger.tag, "Error on bind error: $e")
            }
        }
    }

    /** Sets the Messenger AI service inside of the connection and notifies the state subject. */
    override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "SDK - onServiceConnected")
        // Requests sent through this Messenger go to the handler on the service side.
        binder = Messenger(service)
        if (state.value != AIConnectionState.CONNECTED) {
            try {
                // If setting CONNECTED throws DeadObjectException, the state falls back to ERROR.
                state.onNext(AIConnectionState.CONNECTED)
            } catch (e: DeadObjectException) {
                Log.e(Logger.tag, "Error on service connected: $e")
                onBindError()
            }
        }
    }

    /** Updates the connection state by the client when the service has been disconnected. */
    override fun onServiceDisconnected(className: ComponentName?) {
        if (Logger.DEBUG) Log.d(Logger.tag, "SDK - onServiceDisconnected")

        if (state.value != AIConnectionState.DISCONNECTED) {
            try {
                state.onNext(AIConnectionState.DISCONNECTED)
            } catch (e: DeadObjectException) {
                Log.e(Logger.tag, "Error on service disconnected: $e")
                onBindError()
            }
        }
        // Cleared after the state change, so the models stop sending to the lost service.
        binder = null
    }

    /** Unbinds the connection from the AI service. */
    override fun unbindFromService() {
        if (Logger.DEBUG) Log.d(Logger.tag, "SDK - unbindFromService - ${state.value}")
        // A registered connection is unbound, also while its bind is pending or after the service
        // was lost. The state then returns to UNKNOWN, since onServiceDisconnected does not run
        // for a client-initiated unbind.
        if (bound) {
            context.unbindService(this)
            bound = false
            try {
                state.onNext(AIConnectionState.UNKNOWN)
            } catch (e: DeadObjectException) {
                Log.e(Logger.tag, "Error on unbind from service: $e")
                onBindError()
            }
        }
    }

    companion object {
        private const val AI_SERVICE_PACKAGE = "com.motorola.aiservices"
        private const val INSTANT_LOAD_KEY = "should_load"
        private const val TIMEOUT_KEY = "timeout"
        private const val SDK_VERSION_KEY = "sdk_version"
    }
}
