/*
 * Lifecycle-bound service that ties app prediction, quick launch and adaptive performance
 * together. onCreate marks the performance controller as running and schedules the daily check
 * worker. It then sets up LiveData observers tied to the service lifecycle, applies focal mode off
 * the main thread, and attaches the receiver observers. onDestroy clears the running flag again.
 * The permission-status observer decides whether prediction is enabled or disabled, and the
 * selected-apps observer asks for quick launch with a longer delay the first time it fires.
 */
package com.motorola.appforecast

import android.content.Intent
import android.os.Binder
import android.os.IBinder
import androidx.lifecycle.LifecycleService
import app.prefs.CheckinPrefs
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus
import com.motorola.appforecast.observer.AppUsageObserver
import com.motorola.appforecast.observer.LanguageReceiver
import com.motorola.appforecast.observer.PackageChangedReceiver
import com.motorola.appforecast.observer.PredictionReceiver
import com.motorola.appforecast.observer.ScreenOnOffReceiver
import com.motorola.common.checkin.DailyCheckWorker
import app.concurrent.AppExecutors
import app.feature.AiFeatureChecker
import app.forecast.core.AdaptivePerformanceController
import app.forecast.core.QuickLaunchManager
import app.freeze.FreezeUtil
import app.logging.AppLogger
import app.usage.prediction.PredictionManager
import app.usage.prediction.SubscribeCallback
import app.usage.prediction.UnsubscribeCallback
import app.quicklaunch.AppSelectionViewModel
import app.quicklaunch.UsageStatusManager

class AppForecastService : LifecycleService() {
    /**
     * This stays true until the first selected-apps emission is handled, so the longer quick
     * launch delay is used once per service instance.
     */
    private var firstEnter = true

    /**
     * The returned Binder carries no interface, so bound clients get nothing they can call.
     */
    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        AppLogger.info(TAG, "onBind")
        return Binder()
    }

    override fun onCreate() {
        super.onCreate()
        AppLogger.info(TAG, "onCreate")
        // This pairs with setServiceRunning(false) in onDestroy.
        AdaptivePerformanceController.getOrCreate(this).setServiceRunning(true)
        DailyCheckWorker.schedule(this.applicationContext)

        observeSelectedPackages()

        observeApStatus()

        initFocalInBackground()

        registerObservers()
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLogger.info(TAG, "onDestroy")
        AdaptivePerformanceController.getOrCreate(this).setServiceRunning(false)
    }

    private fun observeApStatus() {
        UsageStatusManager.instance.updateApStatus()
        UsageStatusManager.instance.getPermissionStatus().observe(this) { aPStatus ->
            val isPending: Boolean = CheckinPrefs.isRebootPending()
            AppLogger.debug(TAG, "getAPStatus", "apStatus: $aPStatus, pending: $isPending")
            // With permission granted, prediction is enabled even if a reboot is pending. Without
            // permission, prediction is turned off only when no reboot is pending. If a reboot is
            // pending, nothing is changed.
            if (aPStatus) {
                PredictionManager.enablePrediction(this, object : SubscribeCallback() {})
            } else if (!isPending) {
                // With the AI service enabled, the controller is disabled only from the
                // unsubscribe callbacks, once unsubscribing reports back. Otherwise it is disabled
                // right after the unsubscribe request.
                if (AiFeatureChecker.isAiServiceEnabled()) {
                    PredictionManager.disablePrediction(this, object : UnsubscribeCallback() {
                        override fun onUnsubscribed() {
                            super.onUnsubscribed()
                            AdaptivePerformanceController.getOrCreate(this@AppForecastService).disableService()
                        }

                        override fun onStatusChanged(peStatus: AppUsageStatus) {
                            super.onStatusChanged(peStatus)
                            AdaptivePerformanceController.getOrCreate(this@AppForecastService).disableService()
                        }
                    })
                } else {
                    PredictionManager.disablePrediction(this, object : UnsubscribeCallback() {})
                    AdaptivePerformanceController.getOrCreate(this).disableService()
                }
            }
        }
    }

    private fun initFocalInBackground() {
        // onCreate does not wait for focal mode to be applied.
        AppExecutors.backgroundExecutor.execute { initFocal() }
    }

    private fun registerObservers() {
        // PredictionReceiver is registered only when the AI service is off. PackageChangedReceiver
        // and LanguageReceiver are always registered.
        if (!AiFeatureChecker.isAiServiceEnabled()) {
            lifecycle.addObserver(PredictionReceiver())
        }
        lifecycle.addObserver(PackageChangedReceiver())
        lifecycle.addObserver(LanguageReceiver())
        // The screen and app-usage observers are added only where AiFeatureChecker.isSupported()
        // is false.
        if (!AiFeatureChecker.isSupported()) {
            lifecycle.addObserver(ScreenOnOffReceiver())
            lifecycle.addObserver(AppUsageObserver())
        } else {
            AppLogger.info(TAG, "Skip to register some Observers")
        }
    }

    private fun observeSelectedPackages() {
        // Without quick launch support no selected-apps observer is set up, so firstEnter stays
        // true.
        if (!AiFeatureChecker.isQuickLaunchSupported()) {
            return
        }

        AppSelectionViewModel.instance.requestLoadSelectedApps()
        AppSelectionViewModel.instance.getSelectedAppsLiveData().observe(
            this@AppForecastService
        ) { selectedApps: List<String> ->
            AppLogger.debug(
                TAG,
                "getSelectedPackageName",
                "firstEnter: " + this.firstEnter + ", selected apps: " + selectedApps
            )
            // The first emission after the service starts requests quick launch with 120000. Every
            // later change to the selection uses 20000.
            if (firstEnter) {
                QuickLaunchManager.instance.requestQuickLaunch(120000L)
                firstEnter = false
            } else {
                QuickLaunchManager.instance.requestQuickLaunch(20000L)
            }
        }
    }

    companion object {
        private val TAG: String = AppForecastService::class.java.simpleName

        private fun initFocal() {
            // A failure while applying focal mode is only logged, so it does not escape the
            // background task.
            try {
                FreezeUtil.applyFocalMode()
            } catch (e: Exception) {
                AppLogger.error(TAG, "initFocal", e)
            }
        }
    }
}
