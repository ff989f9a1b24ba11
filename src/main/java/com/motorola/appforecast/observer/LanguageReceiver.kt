/*
 * Listens for system locale changes while its lifecycle owner lives, registering in onCreate and
 * unregistering in onDestroy on the application context. A received broadcast is only logged and
 * changes no state.
 */
package com.motorola.appforecast.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.motorola.appforecast.APApplication
import app.logging.AppLogger

/**
 * BraoadcastReceiver clazz for Language change
 */
class LanguageReceiver : BroadcastReceiver(), DefaultLifecycleObserver {
    private val appContext = APApplication.getAppContext()

    private fun register() {
        AppLogger.debug(TAG, "register")
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_LOCALE_CHANGED)
        appContext.registerReceiver(this, filter)
    }

    private fun unRegister() {
        AppLogger.debug(TAG, "unRegister")
        // Android throws if this receiver is not currently registered, so this relies on onDestroy
        // following a matching onCreate.
        appContext.unregisterReceiver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        register()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        unRegister()
    }

    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.info(TAG, "onReceiver", intent.action)
    }

    companion object {
        private val TAG = LanguageReceiver::class.java.simpleName
    }
}
