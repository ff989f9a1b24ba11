/*
 * Splits the apps that AppListLoader delivers into system and installed lists by the FLAG_SYSTEM
 * bit. Each app is wrapped in a PackageItem whose frozen state comes from FreezeUtil's stored
 * unfreeze list. loadAllApps registers an observer on the loader's live data and then asks the
 * loader to load, so the lists fill only once a result arrives while the lifecycle owner is
 * active. Each result rebuilds installedList and systemList in place and posts the installed one.
 * filterApps reposts either list on request, and the areAll…Checked methods read whatever value
 * was last posted.
 */
package app.apps

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import androidx.lifecycle.ViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import app.core.AppContextHolder
import app.freeze.FreezeUtil
import app.launcher.AppListLoader
import app.logging.AppLogger
import model.PackageItem
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AppListViewModel : ViewModel(), KoinComponent {

    private val contextHolder: AppContextHolder by inject()

    /** The list filter the screen shows: "installed_apps" or "system_apps". */
    val allAppsLiveData = MutableLiveData<String>()
    val installedAppsLiveData = MutableLiveData<MutableList<PackageItem>>()
    val systemAppsLiveData = MutableLiveData<MutableList<PackageItem>>()
    val installedList: MutableList<PackageItem> = ArrayList()
    val systemList: MutableList<PackageItem> = ArrayList()

    private val packageManager: PackageManager = contextHolder.context.packageManager

    /**
     * Returns false until a list has been posted, while a posted empty list gives true because
     * all() holds on no items. Example: three items with one not frozen gives false.
     */
    fun areAllInstalledChecked(): Boolean {
        if (installedAppsLiveData.value == null) return false
        return installedAppsLiveData.value!!.all { it.isFrozen }
    }

    /**
     * Same rule as areAllInstalledChecked, applied to the last posted system list.
     */
    fun areAllSystemChecked(): Boolean {
        if (systemAppsLiveData.value == null) return false
        return systemAppsLiveData.value!!.all { it.isFrozen }
    }


    fun loadAllApps(lifecycleOwner: LifecycleOwner) {
        try {
            // Read once per call, so every later load result is marked against the list as it
            // stood when loadAllApps ran, not against later edits made through FreezeUtil.
            val unFreezedApps = FreezeUtil.unFreezedApps.split(",")
            AppListLoader.getInstance().getAppsLiveData().observe(lifecycleOwner) { appAllList ->
                if (appAllList != null) {
                    AppLogger.verbose(
                        TAG,
                        "iconSize: ${appAllList.size}"
                    )

                    // These are the same list objects handed to the live data, so clearing and
                    // refilling them also changes what earlier observers received. Clearing first
                    // keeps repeated load results from piling up duplicates.
                    systemList.clear()
                    installedList.clear()

                    // apps missing from the un-freezed list start out frozen
                    for (i in appAllList.indices) {
                        val appItem = appAllList[i]
                        // An app uninstalled since the list was loaded is skipped.
                        val packageInfo = try {
                            packageManager.getPackageInfo(appItem.packageName, 0).applicationInfo!!
                        } catch (e: PackageManager.NameNotFoundException) {
                            continue
                        }
                        // Example: an app whose flags include FLAG_SYSTEM goes to systemList with
                        // true as the second PackageItem argument; any other app goes to
                        // installedList with false.
                        if (packageInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                            systemList.add(
                                PackageItem(
                                    appItem,
                                    true,
                                    !unFreezedApps.contains(appItem.packageName)
                                )
                            )
                        } else {
                            installedList.add(
                                PackageItem(
                                    appItem,
                                    false,
                                    !unFreezedApps.contains(appItem.packageName)
                                )
                            )
                        }
                    }
                    // Only the installed list is posted here; systemAppsLiveData gets a value only
                    // through filterApps("system_apps").
                    installedAppsLiveData.postValue(installedList)
                }
            }

            // Issued after the observer is registered, so the observer is already in place when
            // the load is requested.
            AppListLoader.getInstance().requestLoadAllApps(TAG)
            AppLogger.trace(TAG, "loadAllApps", "post loading icons")

        } catch (e: java.lang.Exception) {
            AppLogger.error(TAG, "loadAllApps", e)
        }
    }


    /**
     * Reposts the stored list for the matching filter without reloading anything; any other string
     * does nothing.
     */
    fun filterApps(filterType: String) {
        if (filterType == "installed_apps") {
            installedAppsLiveData.postValue(installedList)
        } else if (filterType == "system_apps") {
            systemAppsLiveData.postValue(systemList)
        }
    }

    companion object {
        private val TAG = AppListViewModel::class.java.simpleName
    }
}
