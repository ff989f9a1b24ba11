/*
 * Base for one-shot requests to a remote context engine service. submitRequest moves the work to a
 * background executor, where executeRequest binds, waits for the binder and then runs the
 * subclass's handleRequest. Each binding attempt blocks that thread for up to 30 seconds on a
 * one-slot queue, which EngineServiceConnection fills from onServiceConnected. Subclasses read the
 * binder through getService and are expected to call releaseService, which unbinds and clears the
 * stored connection and binder; onServiceDisconnected also clears the binder.
 */
package app.prediction

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import app.core.AppContextHolder
import app.concurrent.AppExecutors
import app.logging.AppLogger
import com.motorola.mya.lib.engine.IContextEngineRemoteService
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

abstract class ContextEngineClient : KoinComponent {

    companion object {
        private val logTag = ContextEngineClient::class.java.simpleName
    }

    private val contextLazy: Lazy<AppContextHolder> = inject<AppContextHolder>()

    private fun bindService() {
        if (service == null) {
            // Each bind gets a fresh one-slot queue, which hands the binder from the connection
            // callback to this waiting thread.
            val serviceQueue: BlockingQueue<IContextEngineRemoteService> = LinkedBlockingQueue(1)
            serviceConnection = EngineServiceConnection(serviceQueue, this)
            try {
                val intent = Intent("com.motorola.mya.engine.action.BIND_CONTEXT_ENGINE")
                intent.setPackage("com.motorola.moto")
                isBound = getContextProvider().context.bindService(
                    intent,
                    serviceConnection!!,
                    Context.BIND_AUTO_CREATE
                )
                // poll returns null if no connection arrives within 30 seconds.
                service = serviceQueue.poll(30, TimeUnit.SECONDS)

                // A retry happens only when the first bindService call returned false; a service
                // that is bound but slow is not retried.
                if (service == null && !isBound) {
                    AppLogger.debug(logTag, "bindService", "try bindService again")
                    isBound = getContextProvider().context.bindService(
                        intent, serviceConnection!!, Context.BIND_AUTO_CREATE
                    )
                    if (isBound)
                        service = serviceQueue.poll(30, TimeUnit.SECONDS)
                }
            } catch (ex: java.lang.Exception) {
                AppLogger.debug(logTag, "bindService", "Binding failed with exception")
            }
            AppLogger.debug(
                logTag,
                "bindService",
                "Binding with ContextEngineService isBound: " +
                        isBound + ", mCeService: " + service
            )
        }
    }

    /**
     * Runs on the background thread, and only after a binder was obtained.
     */
    protected abstract fun handleRequest()

    private fun executeRequest() {
        try {
            AppLogger.info(logTag, "executeRequest")
            bindService()
            if (service != null) {
                handleRequest()
            } else if (isBound)
                // Bound, but no binder arrived in time, so the pending connection is dropped.
                releaseService()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            if (isBound)
                releaseService()
        }
    }

    private fun getContextProvider(): AppContextHolder {
        return contextLazy.value
    }

    private fun unbindService() {
        // Repeated calls do nothing once the connection has been cleared.
        if (serviceConnection != null) {
            getContextProvider().context.unbindService(serviceConnection!!)
            AppLogger.debug(logTag, "unbindService", ("unbinding from ContextEngine Service"))
            service = null
            serviceConnection = null
        }
    }

    private var serviceConnection: ServiceConnection? = null
    private var service: IContextEngineRemoteService? = null
    private var isBound = false

    fun submitRequest() {
        AppExecutors.backgroundExecutor.execute { executeRequest() }
    }

    protected fun getService() = service

    protected fun releaseService() {
        unbindService()
    }

    protected fun setService(service: IContextEngineRemoteService?) {
        this.service = service
    }

    private class EngineServiceConnection(
        private val queue: BlockingQueue<IContextEngineRemoteService>,
        private val client: ContextEngineClient
    ) : ServiceConnection {

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            AppLogger.debug(logTag, "onServiceConnected", "Got " + "connected to CE Service")
            try {
                // Converts the raw binder to the engine interface for the waiting poll.
                queue.put(IContextEngineRemoteService.Stub.asInterface(service))
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }

        override fun onServiceDisconnected(name: ComponentName) {
            AppLogger.info(logTag, "onServiceDisconnected")
            // After the service process goes away, getService returns null.
            client.setService(null)
        }
    }
}
