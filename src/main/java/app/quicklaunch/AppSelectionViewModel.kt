/*
 * Singleton that keeps the selected-app list in step with package events and publishes snapshots
 * of it through LiveData. Each public entry point hands its work to the background executor. The
 * synchronized handlers lock on the single instance, so loading, removing and republishing never
 * interleave. A removal posts a copy of the list first and then saves the joined string. Predicted
 * apps go to their own preference and leave the list untouched.
 */
package app.quicklaunch

import android.content.pm.PackageManager
import androidx.lifecycle.MutableLiveData
import app.concurrent.AppExecutors
import app.logging.AppLogger
import app.prefs.CheckinPrefs

/**
 * The constructor is private, so the companion's instance is the only way to get one.
 */
class AppSelectionViewModel private constructor(
) : AppListBase() {

    private val selectedAppsLiveData = MutableLiveData<List<String>>()
    fun getSelectedAppsLiveData(): MutableLiveData<List<String>> {
        return selectedAppsLiveData
    }

    fun requestLoadSelectedApps() {
        AppLogger.trace(TAG, "loadSelectedPackageName")
        // Returns at once; observers see the loaded list only when LiveData delivers the posted
        // value on the main thread.
        AppExecutors.backgroundExecutor.execute(this::reloadSelectedApps)
    }

    @Synchronized
    private fun reloadSelectedApps() {
        loadSelectedApps()
        // Passes a copy: the list itself changes on executor threads while observers read it.
        selectedAppsLiveData.postValue(getSelectedApps().toList())
    }

    fun onPackageChanged(packageName: String) {
        AppExecutors.backgroundExecutor.execute { this.handlePackageChanged(packageName) }
    }

    // Drops a selected app once it has been disabled
    @Synchronized
    private fun handlePackageChanged(packageName: String) {
        try {
            // Throws NameNotFoundException for a package that is not installed; that case is
            // logged and the list is left as it was.
            val appInfo = getPackageManager().getApplicationInfo(packageName, 0)
            AppLogger.debug(TAG, "onPackageChanged", appInfo.toString() + ".enabled")
            // Removes only a package that is both disabled and currently selected; enabling a
            // package never adds it back here.
            if (!appInfo.enabled && isAppSelected(packageName)) {
                if (getSelectedApps().remove(packageName)) {
                    selectedAppsLiveData.postValue(getSelectedApps().toList())
                    CheckinPrefs.saveSelectedApps(buildSavedAppsString(getSelectedApps()))
                }
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            AppLogger.error(TAG, "querySelectedApps", e)
        }
    }

    fun onPackageRemoved(packageName: String) {
        AppExecutors.backgroundExecutor.execute { this.handlePackageRemoved(packageName) }
    }

    @Synchronized
    private fun handlePackageRemoved(packageName: String) {
        // The isAppSelected check guards the removal, so an event for an unselected package
        // neither posts nor rewrites preferences.
        AppLogger.debug(TAG, "onPackageRemove", packageName)

        // Only if the app is in the list should an update be triggered!
        if (isAppSelected(packageName) && getSelectedApps().remove(packageName)) {
            selectedAppsLiveData.postValue(getSelectedApps().toList())
            CheckinPrefs.saveSelectedApps(buildSavedAppsString(getSelectedApps()))
        }
    }

    fun onPackageUpgraded(packageName: String) {
        AppExecutors.backgroundExecutor.execute { this.handlePackageUpgraded(packageName) }
    }

    @Synchronized
    private fun handlePackageUpgraded(packageName: String) {
        AppLogger.debug(TAG, "onPackageUpgrade", packageName)

        // If the app is already in the list, an update should be triggered
        if (isAppSelected(packageName)) {
            // Membership does not change on upgrade; the same apps are just sent again.
            selectedAppsLiveData.postValue(getSelectedApps().toList())
        }
    }

    fun onPredictedAppUpdated(newPredictedApp: List<String>) {
        AppLogger.info(TAG, "onPredictedAppUpdated", "newPredictedApp: $newPredictedApp")
        AppExecutors.backgroundExecutor.execute { this.savePredictedApps(newPredictedApp) }
    }

    /**
     * Not synchronized and never reads the selected list; it joins the given list, e.g. [x, y]
     * saves "x,y".
     */
    private fun savePredictedApps(newPredictedApp: List<String>) {
        CheckinPrefs.savePredictedApps(buildSavedAppsString(newPredictedApp))
    }

    companion object {
        private val TAG: String = AppSelectionViewModel::class.java.simpleName

        /**
         * SYNCHRONIZED mode builds exactly one instance even when several threads first touch
         * instance at once.
         */
        private val lazyHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AppSelectionViewModel() }
        val instance: AppSelectionViewModel by lazyHolder
    }
}
