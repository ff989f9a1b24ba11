/*
 * Watches the usage-stats app-op for the AI package while its lifecycle owner lives. onCreate
 * starts the AppOpsManager watch and onDestroy stops it with the same listener object, so the two
 * must pair. Each change for the AI package clears the check-in usage flag and re-reads the
 * permission. It may then disable adaptive performance and post a notice, and it always pushes the
 * new state to UsageStatusManager.
 */
package com.motorola.appforecast.observer

import android.app.AppOpsManager
import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.feature.AiFeatureChecker
import app.forecast.core.AppForecastNotifier
import app.forecast.core.AppUsagePermission
import app.quicklaunch.UsageStatusManager
import com.motorola.appforecast.APApplication
import app.logging.AppLogger
import app.prefs.CheckinPrefs

/**
 * Observer clazz for AppUsage
 */
class AppUsageObserver : DefaultLifecycleObserver {
    private val appContext = APApplication.getAppContext()
    private val appOpsManager = appContext.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

    private fun register() {
        AppLogger.debug(TAG, "register")
        appOpsManager.startWatchingMode(
            AppOpsManager.OPSTR_GET_USAGE_STATS,
            AiFeatureChecker.getAiPackageName(),
            opsChangedListener
        )
    }

    private fun unRegister() {
        AppLogger.debug(TAG, "unRegister")
        appOpsManager.stopWatchingMode(opsChangedListener)
    }

    /**
     * Held in a field so stopWatchingMode gets the very instance given to startWatchingMode; it is
     * built at construction, before onCreate can call register.
     */
    private val opsChangedListener =
        AppOpsManager.OnOpChangedListener { op: String?, packageName: String ->
            onOpChanged(op, packageName)
        }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        register()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        unRegister()
    }

    companion object {
        private val TAG = AppUsageObserver::class.java.simpleName

        private fun onOpChanged(op: String?, packageName: String) {
            AppLogger.warn(TAG, "mOpsAppUsageCallback", "${packageName}'s AppUsage Permission changed")
            // The watch is already scoped to this package, but the name is checked again, ignoring
            // case, so changes for other packages are only logged.
            if (packageName.equals(AiFeatureChecker.getAiPackageName(), ignoreCase = true)) {
                CheckinPrefs.usageChecked = false

                // Only a result of exactly 1 counts as granted; any other value is treated as no
                // permission.
                val isAiUsage = AppUsagePermission.hasSelfUsagePermission() == 1
                if (!isAiUsage && AiFeatureChecker.isAdaptivePerformanceEnabled()) {
                    // When quick launch is supported the feature stays on and only the
                    // notification is shown.
                    if (!AiFeatureChecker.isQuickLaunchSupported()) {
                        AiFeatureChecker.disableAdaptivePerformance()
                    }

                    AppForecastNotifier.showNotification()
                }

                // Runs on every change for the package, whether granted or revoked.
                val manager = UsageStatusManager.instance
                manager.updateApStatusWith(isAiUsage)
            }
        }
    }
}
