/*
 * Shows the zram write-back low-storage notification once the device finishes booting, but only if
 * AppOptManager reports that the notice is needed.
 */
package com.motorola.appforecast.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.forecast.core.ZRamNotifier
import app.zram.AppOptManager
import com.motorola.appforecast.APApplication
import app.logging.AppLogger

/**
 * BraoadcastReceiver clazz for Boot completed broadcast
 */
class BootCompletedReceiver : BroadcastReceiver() {
    private val appContext = APApplication.getAppContext()

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // Any other action delivered to this receiver is ignored without logging.
        if (Intent.ACTION_BOOT_COMPLETED == action) {
            AppLogger.info(TAG, "onReceiver", action)
            val isNeedNotice = AppOptManager.isZramWbLowStorageNotice()
            if (isNeedNotice) {
                ZRamNotifier.showNotification()
            }
        }
    }

    companion object {
        private val TAG = BootCompletedReceiver::class.java.simpleName
    }
}
