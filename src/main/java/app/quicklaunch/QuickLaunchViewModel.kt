/*
 * Keeps two LiveData lists of launchable apps, one for the apps the user has selected and one for
 * the rest, ranked by whether a launcher provider suggests them or check-in prefs predict them.
 * loadQuickLaunchData registers an observer on the shared app list, and each emission rebuilds the
 * unselected list and prunes selections for packages that are gone. Adding or removing a selection
 * persists the new set, rebuilds the selected items, moves the package between the two lists and
 * notifies the forecast provider. The observer and the synchronized mutators share the instance
 * lock, so list rebuilds and selection edits never interleave.
 */
package app.quicklaunch

import android.content.pm.ApplicationInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.Process
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.concurrent.AppExecutors
import app.feature.AiFeatureChecker
import app.feature.AppForecastProvider
import app.launcher.AppListLoader
import app.logging.AppLogger
import app.model.AppItem
import app.prefs.CheckinPrefs

/**
 * Process-wide singleton; callers go through instance, and every load or mutation is handed to a
 * background executor. The selection and predicted lists are used only under the instance's lock,
 * which the list observer takes on the main thread too.
 */
class QuickLaunchViewModel private constructor() : AppListBase() {

    companion object {

        private val logTag = QuickLaunchViewModel::class.java.simpleName

        /**
         * SYNCHRONIZED lazy creation means concurrent first calls to instance still construct
         * exactly one view model.
         */
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { QuickLaunchViewModel() }

        val instance: QuickLaunchViewModel
            get() = instanceLazy.value
    }

    /**
     * Refilled from check-in prefs on every app-list emission; it is read again when a removed
     * selection is ranked.
     */
    private val predictedApps = mutableListOf<String>()

    private val launcherApps: LauncherApps = appContext.context.getSystemService(LauncherApps::class.java)
    /**
     * Unselected launchable apps as AppItem rank 1 (suggested or predicted) or 2 (others); null
     * after clearQuickLaunchData.
     */
    private val quickLaunchApps = MutableLiveData<MutableList<AppItem>?>()
    /**
     * Selected apps as rank 0 items, sorted by AppItem's info comparator; null after
     * clearSelectedData.
     */
    private val selectedAppItems = MutableLiveData<MutableList<AppItem>?>()

    private fun clearQuickLaunchApps() {
        quickLaunchApps.postValue(null)
    }

    private fun clearSelectedApps() {
        selectedAppItems.postValue(null)
    }

    /**
     * Keeps only the selected packages found in allAppPackages, in their current order. Iterates a
     * copy because getSelectedApps() is cleared first; an empty argument drops every selection.
     */
    private fun retainSelectedApps(allAppPackages: MutableList<String>) {
        // For example, selections [a, b] with allAppPackages [a, c] end as [a].
        val validPackages = ArrayList(getSelectedApps())
        getSelectedApps().clear()
        for (pkg in validPackages) {
            if (allAppPackages.contains(pkg)) {
                getSelectedApps().add(pkg)
            }
        }
    }

    /**
     * Asks a launcher settings provider for its predicted apps; a null result or any exception
     * from the call yields an empty list, so ranking then relies on predictedApps alone.
     */
    private fun querySuggestedApps(): List<String> {
        val suggestApps = ArrayList<String>()
        try {
            val result = appContext.context.contentResolver.call(
                Uri.parse("content://com.motorola.launcher3.settings/"),
                "get_launcher_predicted_apps", null, null
            )
            if (result != null) {
                val list = mutableListOf<String>()
                val stringArrayList = result.getStringArrayList("launcher_predicted_apps")
                if (stringArrayList != null) {
                    list.addAll(stringArrayList)
                }
                for (app in list) {
                    // Entries may carry a component part after "/"; keep only the package
                    if (app.contains("/")) {
                        suggestApps.add(app.split("/")[0])
                    } else {
                        suggestApps.add(app)
                    }
                }
            }
            AppLogger.error(logTag, "getSuggestApps", "suggestApps: $suggestApps")
        } catch (e: Exception) {
            AppLogger.error(logTag, "Error happened within getSuggestApps", e)
        }
        return suggestApps
    }

    private fun loadAllApps(lifecycleOwner: LifecycleOwner) {
        try {
            // LiveData.observe must run on the main thread, so registration is posted there while
            // the reload request continues on this background thread.
            AppExecutors.main {
                observeAppData(lifecycleOwner)
            }
            // When repostApps reports false, a full load is requested instead; either way the
            // observer above receives the resulting list.
            val isLoadSuccess: Boolean = AppListLoader.getInstance().repostApps()
            if (!isLoadSuccess) {
                AppListLoader.getInstance().requestLoadAllApps(logTag)
                AppLogger.info(logTag, "loadAllApps", "post loading icons")
            }
        } catch (e: Exception) {
            AppLogger.error(logTag, "loadAllApps", e)
        }
    }

    private fun observeAppData(lifecycleOwner: LifecycleOwner) {
        val liveData = AppListLoader.getInstance().getAppsLiveData()
        // Takes the same lock as the @Synchronized mutators, so a rebuild cannot interleave with
        // an add or remove on the selection.
        liveData.observe(lifecycleOwner) { apps -> synchronized(this@QuickLaunchViewModel) {
            AppLogger.debug(logTag, "loadAllApps")
            loadPredictedApps()
            val allApps = mutableListOf<AppItem>()
            val suggestedApps = querySuggestedApps()
            val seen = mutableListOf<String>()
            val selected = mutableListOf<String>()
            // Example: selections [a], apps [a, b, b, c], suggested [c] gives selected [a], and
            // allApps holds b at rank 2 and c at rank 1. The selection is reduced to [a], and
            // duplicate b is skipped through seen.
            for (app in apps!!) {
                when {
                    // Selected packages are never added to seen, so every occurrence lands in
                    // selected and none reaches allApps.
                    isAppSelected(app.packageName) -> {
                        selected.add(app.packageName)
                        continue
                    }

                    seen.contains(app.packageName) -> {
                        continue
                    }

                    suggestedApps.contains(app.packageName) || predictedApps.contains(app.packageName) -> {
                        allApps.add(AppItem(app, 1))
                    }

                    else -> {
                        allApps.add(AppItem(app, 2))
                    }
                }
                seen.add(app.packageName)
            }
            // Drops selections whose package no longer appears in the emitted list, so uninstalled
            // apps fall out of the selection.
            retainSelectedApps(selected)
            quickLaunchApps.postValue(allApps)
        } }
    }

    private fun loadPredictedApps() {
        predictedApps.clear()
        val predictedString = CheckinPrefs.getPredictedAppsPref()
        // The pref is a comma-separated package list; "a,,b" yields [a, b], and an empty string
        // yields no predictions because the single empty piece is skipped.
        val apps = predictedString.split(",")
        for (app in apps) {
            if (app.isNotEmpty()) {
                predictedApps.add(app)
            }
        }
        AppLogger.error(logTag, "loadPredictedApps", apps.toString())
    }

    private fun loadAllAppsOnExecutor(lifecycleOwner: LifecycleOwner) {
        loadAllApps(lifecycleOwner)
    }

    @Synchronized
    private fun refreshSelectedApps() {
        // Reloads the selection through the base class before building items, so the posted list
        // reflects the stored selection.
        loadSelectedApps()
        selectedAppItems.postValue(buildSelectedAppList())
    }

    private fun notifySelectedAppChanged() {
        appContext.context.contentResolver.call(
            AppForecastProvider.getFeatureUri(),
            "method_notify_selected_app_changed", "", null
        )
    }

    private fun buildSelectedAppList(): MutableList<AppItem> {
        val selectedList = mutableListOf<AppItem>()
        for (packageName in getSelectedApps()) {
            // Uses the first launcher activity of each selected package for the current user.
            // Packages with no launchable activity, or whose info fails to load, are left out
            // without being deselected.
            val apps: MutableList<LauncherActivityInfo> =
                launcherApps.getActivityList(
                    packageName,
                    Process.myUserHandle()
                )
            if (apps.isEmpty()) {
                continue
            }
            val info = apps[0]
            val appInfo = AppListLoader.getInstance().loadAppInfo(info)
            if (appInfo != null) {
                selectedList.add(AppItem(appInfo, 0))
            }
        }
        // The items are sorted here, whereas the observer's unselected list keeps the order of the
        // source app list.
        selectedList.sortWith(AppItem.getInfoComparator())
        return selectedList
    }

    @Synchronized
    private fun removeSelectedAppInternal(packageName: String) {
        // Returns early for an unselected package, so nothing is saved and no notification is
        // sent.
        if (!isAppSelected(packageName)) {
            return
        }
        val removed = getSelectedApps().remove(packageName)
        if (removed) {
            selectedAppItems.postValue(buildSelectedAppList())
            CheckinPrefs.saveSelectedApps(buildSavedAppsString(getSelectedApps()))
            // Edits the list currently held by the LiveData in place and reposts it, so observers
            // see the package return to the unselected list.
            val targetApps = quickLaunchApps.value
            if (targetApps != null) {
                val apps: MutableList<LauncherActivityInfo> =
                    launcherApps.getActivityList(
                        packageName,
                        Process.myUserHandle()
                    )
                if (apps.isNotEmpty()) {
                    val info = apps[0]
                    val applicationInfo: ApplicationInfo = info.applicationInfo
                    // This re-queries the provider instead of reusing the observer's result, so
                    // the rank matches the latest suggestions. The item is appended at the end
                    // rather than placed in order.
                    if (querySuggestedApps().contains(packageName) || predictedApps.contains(packageName)) {
                        val appInfo = AppListLoader.getInstance().loadAppInfo(info)
                        if (appInfo != null) {
                            targetApps.add(
                                AppItem(
                                    appInfo,
                                    1
                                )
                            )
                        }
                    } else {
                        val appInfo = AppListLoader.getInstance().loadAppInfo(info)
                        if (appInfo != null) {
                            targetApps.add(AppItem(appInfo, 2))
                        }
                    }
                    quickLaunchApps.postValue(targetApps)
                }
            }
            notifySelectedAppChanged()
        }
    }

    @Synchronized
    private fun addSelectedAppInternal(packageName: String) {
        // Everything below runs only when add reports that the selection changed.
        val added = getSelectedApps().add(packageName)
        if (added) {
            selectedAppItems.postValue(buildSelectedAppList())
            CheckinPrefs.saveSelectedApps(buildSavedAppsString(getSelectedApps()))
            val targetApps = quickLaunchApps.value
            if (targetApps != null) {
                // Removes every entry for the package, so it cannot appear in both lists at once.
                targetApps.removeIf { info -> info.appInfo.packageName == packageName }
                quickLaunchApps.postValue(targetApps)
            }
            notifySelectedAppChanged()
        }
    }

    fun clearQuickLaunchData() {
        AppLogger.debug(logTag, "clearQuickLaunchData")
        // Posting null from the executor lets observers treat the list as cleared until the next
        // load.
        AppExecutors.backgroundExecutor.execute {
            clearQuickLaunchApps()
        }
    }

    fun clearSelectedData() {
        AppLogger.debug(logTag, "clearQuickLaunchSelectedData")
        AppExecutors.backgroundExecutor.execute {
            clearSelectedApps()
        }
    }

    fun getQuickLaunchApps(): MutableLiveData<MutableList<AppItem>?> = quickLaunchApps
    fun getSelectedAppItems(): MutableLiveData<MutableList<AppItem>?> = selectedAppItems

    /**
     * The lifecycleOwner is passed through to the main-thread observe call, which ties the
     * observer's lifetime to that owner.
     */
    fun loadQuickLaunchData(lifecycleOwner: LifecycleOwner) {
        AppLogger.debug(logTag, "loadQuickLaunchData")
        AppExecutors.backgroundExecutor.execute {
            loadAllAppsOnExecutor(lifecycleOwner)
        }
    }

    fun loadQuickLaunchSelectedData() {
        val featureSupport = AiFeatureChecker.isQuickLaunchSupported()
        AppLogger.error(logTag, "loadQuickLaunchSelectedData", "isQuickLaunchSupport: $featureSupport")
        // Does nothing when the feature is unsupported, so selectedAppItems keeps its previous value.
        if (!featureSupport) return
        AppExecutors.backgroundExecutor.execute {
            refreshSelectedApps()
        }
    }

    fun removeSelectedApp(packageName: String) {
        // The add and remove requests run on the background executor. Their @Synchronized bodies
        // keep each change whole with respect to the observer's rebuild.
        AppExecutors.backgroundExecutor.execute {
            removeSelectedAppInternal(packageName)
        }
    }

    fun addSelectedApp(packageName: String) {
        AppExecutors.backgroundExecutor.execute {
            addSelectedAppInternal(packageName)
        }
    }
}
