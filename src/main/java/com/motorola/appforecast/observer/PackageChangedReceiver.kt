/*
 * Turns package broadcasts into prediction and quick-launch selection updates. Data-cleared events
 * are always heard; added, changed and removed are heard only when quick launch is supported.
 * onReceive takes the package name from the intent data and picks one handler by action.
 */
package com.motorola.appforecast.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.feature.AiFeatureChecker
import app.quicklaunch.AppSelectionViewModel
import app.usage.prediction.PredictionManager
import app.usage.prediction.SubscribeCallback
import com.motorola.appforecast.APApplication
import app.logging.AppLogger

/**
 * BraoadcastReceiver clazz for package changes.
 */
class PackageChangedReceiver : BroadcastReceiver(), DefaultLifecycleObserver {

    /**
     * Passed as the callback to PredictionManager.enablePrediction when the AI package's data is
     * cleared; it adds nothing to SubscribeCallback.
     */
    class DataClearedTask : SubscribeCallback()

    private val appContext = APApplication.getAppContext()

    private fun register() {
        AppLogger.debug(TAG, "register")
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_DATA_CLEARED)

        if (AiFeatureChecker.isQuickLaunchSupported()) {
            filter.addAction(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_CHANGED)
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        }

        /**
         * Package broadcasts carry a package: URI, so without this scheme the filter would match
         * none of them.
         */
        filter.addDataScheme("package")
        appContext.registerReceiver(this, filter)
    }

    private fun unRegister() {
        AppLogger.debug(TAG, "unRegister")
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
        // Intents with no data are dropped; for a package: URI the scheme-specific part is the
        // bare package name.
        val uri = intent.data ?: return
        val pkgName = uri.schemeSpecificPart
        AppLogger.warn(TAG, "onReceive", "${intent.action}, $pkgName")
        // A data clear for any other package matches no branch below and is only logged.
        if (Intent.ACTION_PACKAGE_DATA_CLEARED == intent.action
                && pkgName == AiFeatureChecker.getAiPackageName()) {
            PredictionManager.enablePrediction(context, DataClearedTask())
        } else if (Intent.ACTION_PACKAGE_REMOVED == intent.action) {
            val extras = intent.extras
            // A removal that is part of an update is skipped, as is one with no extras, so only a
            // real uninstall reaches the selection.
            if (extras != null && !extras.getBoolean(Intent.EXTRA_REPLACING, false)) {
                val selection: AppSelectionViewModel = AppSelectionViewModel.instance
                selection.onPackageRemoved(pkgName)
            }
        } else if (Intent.ACTION_PACKAGE_ADDED == intent.action) {
            val extras = intent.extras
            // Only the add half of an update is handled; a fresh install is ignored here.
            val replacing = extras != null && extras.getBoolean(Intent.EXTRA_REPLACING, false)
            if (replacing) {
                val selection: AppSelectionViewModel = AppSelectionViewModel.instance
                selection.onPackageUpgraded(pkgName)
            }
        } else if (Intent.ACTION_PACKAGE_CHANGED == intent.action) {
            val selection: AppSelectionViewModel = AppSelectionViewModel.instance
            selection.onPackageChanged(pkgName)
        }
    }

    companion object {
        private val TAG = PackageChangedReceiver::class.java.simpleName
    }
}
