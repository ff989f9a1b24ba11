/*
 * Drives prediction requests from screen state on a private HandlerThread. onCreate starts the
 * thread and schedules the hourly runnable before registering for screen on and off, so the
 * handler exists before any broadcast arrives. Screen on cancels pending prediction and
 * reschedules the hourly runnable against the stored last foreground time. Screen off posts a
 * background run throttled to once per five minutes. Both runnables read the feature state from
 * UsageStatusManager and the last run time kept in CheckinPrefs.
 */
package com.motorola.appforecast.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.HandlerThread
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.feature.TimeFormatter
import app.forecast.core.AdaptivePerformanceController
import app.quicklaunch.UsageStatusManager
import com.motorola.appforecast.APApplication
import app.logging.AppLogger
import app.prefs.CheckinPrefs

/**
 * BraoadcastReceiver clazz for ScreenOn/Off changes.
 */
class ScreenOnOffReceiver : BroadcastReceiver(), DefaultLifecycleObserver {
    private val appContext = APApplication.getAppContext()
    private lateinit var screenHandlerThread: HandlerThread
    private lateinit var screenHandler: Handler

    private fun register() {
        AppLogger.debug(TAG, "register")
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        appContext.registerReceiver(this, filter)
    }

    private fun unRegister() {
        AppLogger.debug(TAG, "unRegister")
        appContext.unregisterReceiver(this)
        // The receiver is removed before the thread quits, so no new broadcast posts to a stopped
        // looper; messages still queued are discarded by quit.
        screenHandlerThread.quit()
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        screenHandlerThread = HandlerThread(TAG)
        screenHandlerThread.start()
        screenHandler = Handler(screenHandlerThread.looper)
        screenHandler.postDelayed(mOneHourRunnable, HOURS)
        register()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        unRegister()
    }

    override fun onReceive(context: Context, intent: Intent) {
        AppLogger.warn(TAG, "onReceive", intent.action)
        when (intent.action) {
            Intent.ACTION_SCREEN_ON -> {
                val controller = AdaptivePerformanceController.getOrCreate(context)
                controller.cancelPrediction()

                // Reset the onehour runnable always
                screenHandler.removeCallbacks(mOneHourRunnable)

                val currentTime = System.currentTimeMillis()
                // With no stored time, the default 0 makes the difference huge, so the first
                // screen on runs the hourly work at once.
                val lastTime = CheckinPrefs.getLastForegroundTime(0)

                val timeDiff = currentTime - lastTime

                AppLogger.info(TAG, "onReceive", "${currentTime} : ${TimeFormatter.formatDateTime(currentTime)},"
                        + " $lastTime : ${TimeFormatter.formatDateTime(lastTime)}")
                if (timeDiff >= HOURS) {
                    // Run the onehour runnable immediately
                    AppLogger.info(TAG, "onReceive", "Need to run foreground now! "
                                + "${TimeFormatter.formatDuration(timeDiff)}, $timeDiff")
                    screenHandler.post(mOneHourRunnable)
                } else {
                    // Example: a last foreground time 20 minutes ago gives 3,600,000 - 1,200,000 =
                    // 2,400,000 ms, which is a 40-minute delay.
                    val diffTime: Long = HOURS - timeDiff
                    AppLogger.info(TAG, "onReceive", "Reset the delayed time for foreground! "
                                + "${TimeFormatter.formatDuration(diffTime)}, $diffTime")
                    // Re-add the onehour runnable in the remained delayed time
                    screenHandler.postDelayed(mOneHourRunnable, diffTime)
                }
            }
            Intent.ACTION_SCREEN_OFF -> {
                // Run the background runnable immediately
                screenHandler.post(mBackgroundRunnable)
            }
        }
    }

    private val mBackgroundRunnable = Runnable {
        val isFeatureEnabled: Boolean = UsageStatusManager.instance.getPermissionStatus().value ?: false
        AppLogger.info(TAG, "mBackgroundRunnable", "beforeRun, isFeatureEnabled: $isFeatureEnabled")

        // Defaults to 0, so the first screen off always passes the five-minute check.
        val lastRun = CheckinPrefs.getLastRunTime(0)
        val currentTime = System.currentTimeMillis()

        // Check whether time diff is more than 5 mins or not
        if (currentTime - lastRun >= SCREEN_OFF_DELAY) {
            AppLogger.info(TAG, "mBackgroundRunnable", "running...")
            if (isFeatureEnabled) {
                val controller = AdaptivePerformanceController.getOrCreate(appContext)
                controller.requestPrediction()
            }
            // The time is stored even when the feature is off, so any screen off within the next
            // five minutes is skipped either way. The hourly runnable also compares against this
            // time.
            CheckinPrefs.setLastRunTime(currentTime)
        }
    }

    private val mOneHourRunnable: Runnable = object : Runnable {
        override fun run() {
            try {
                val isFeatureEnabled: Boolean = UsageStatusManager.instance.getPermissionStatus().value ?: false
                AppLogger.info(TAG, "mOneHourRunnable", "beforeRun, isFeatureEnabled: $isFeatureEnabled")
                // Returning here skips the repost below, so the hourly cycle stops until the next
                // screen on schedules it again.
                if (!isFeatureEnabled) {
                    return
                }

                val lastTime = CheckinPrefs.getLastRunTime(0)
                val currentTime = System.currentTimeMillis()

                // Check whether time diff is more than 1 hour or not
                val diffTime = currentTime - lastTime
                // Measured from the last background run rather than the last hourly run, since
                // this runnable never writes the run time.
                if (diffTime >= HOURS) {
                    AppLogger.warn(TAG, "mOneHourRunnable", "running...")
                    val controller = AdaptivePerformanceController.getOrCreate(appContext)
                    controller.requestPrediction()
                }

                // Repeat next postDelayed
                screenHandler.postDelayed(this, HOURS)

                // Reset the last foreground action time
                CheckinPrefs.setLastForegroundTime(currentTime)
            } catch (e: Exception) {
                AppLogger.warn(TAG, "mOneHourRunnable", "Error happened: ${e.message}")
            }
        }
    }

    companion object {
        private val TAG = ScreenOnOffReceiver::class.java.simpleName

        /**
         * One hour in milliseconds is 3,600,000; SCREEN_OFF_DELAY below is five minutes, or
         * 300,000.
         */
        private const val HOURS = (60 * 60 * 1000).toLong()
        private const val SCREEN_OFF_DELAY = (5 * 60 * 1000).toLong()
    }
}
