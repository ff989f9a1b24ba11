/*
 * Keeps one shared list of launchable apps for the current user in a LiveData and rebuilds it on
 * an I/O executor when asked. requestLoadAllApps queues loadAllAppsInternal, which queries
 * LauncherApps, keeps one entry per package, loads each icon and posts the list so observers
 * receive it later. hasApps and repostApps read the last stored value, which stays null until the
 * first load has been delivered. loadAppInfo builds a single entry on the caller's thread.
 */
package app.launcher

import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherApps
import android.util.DisplayMetrics
import androidx.lifecycle.LiveData
import app.core.AppContextHolder
import app.concurrent.AppExecutors
import app.data.AppInfo
import app.data.AppsLiveData
import app.feature.IconLoader
import app.logging.AppLogger
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AppListLoader : KoinComponent {

    companion object {
        private val logTag = AppListLoader::class.java.simpleName
        /**
         * Built on the first getInstance call; SYNCHRONIZED makes concurrent first callers share
         * one instance.
         */
        private val instance: Lazy<AppListLoader> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                AppListLoader()
            }

        fun getInstance(): AppListLoader {
            return instance.value
        }
    }

    private val contextProvider by inject<AppContextHolder>()
    /**
     * Resolved when the loader is constructed, so the injected context holder must already be
     * available then.
     */
    private val launcherApps: LauncherApps = contextProvider.context.getSystemService(LauncherApps::class.java)
    private val appsLiveData: AppsLiveData = AppsLiveData()

    private fun loadAllAppsInternal(from: String) {
        try {
            AppLogger.info(logTag, "loadAllAppsInternal from $from")
            val appInfos = ArrayList<AppInfo>()
            val appPackageNames = ArrayList<String>()
            // A null package name asks for the launcher activities of every package, limited to
            // this process's user.
            launcherApps.getActivityList(null, android.os.Process.myUserHandle()).forEach {
                val appInfo = it.applicationInfo
                // Only the first launcher activity of each package is listed
                if (!appPackageNames.contains(appInfo.packageName)) {
                    appInfos.add(
                        AppInfo(
                            appInfo.packageName,
                            IconLoader.getIcon(
                                contextProvider.context.resources,
                                it.getIcon(DisplayMetrics.DENSITY_XHIGH),
                                80,
                                80,
                                contextProvider.context,
                                appInfo
                            ),
                            it.label.toString()
                        )
                    )
                    appPackageNames.add(appInfo.packageName)
                }
            }
            Runtime.getRuntime().gc()
            // postValue hands the list to the main thread, so value is not yet updated when this
            // returns; if anything above throws, the error is logged and nothing is posted.
            appsLiveData.postValue(appInfos)
        } catch (e: Exception) {
            AppLogger.error(logTag, "loadAllApps", e)
        }
    }

    fun getAppsLiveData(): LiveData<List<AppInfo>> {
        return appsLiveData
    }

    fun hasApps(): Boolean {
        // Also false before the first posted list has been applied on the main thread, and when
        // the load found no apps.
        if (appsLiveData.value == null) {
            return false
        }

        val appList = appsLiveData.value!!
        return appList.isNotEmpty()
    }

    fun requestLoadAllApps(from: String) {
        AppExecutors.ioExecutor.execute {
            loadAllAppsInternal(from)
        }
    }

    /**
     * Builds one entry the same way the bulk load does, but on the caller's thread, and returns
     * null if the icon or label lookup throws.
     */
    fun loadAppInfo(launcherActivityInfo: LauncherActivityInfo): AppInfo? {
        return try {
            AppInfo(
                launcherActivityInfo.applicationInfo.packageName,
                IconLoader.getIcon(
                    contextProvider.context.resources,
                    launcherActivityInfo.getIcon(DisplayMetrics.DENSITY_XHIGH),
                    80,
                    80,
                    contextProvider.context,
                    launcherActivityInfo.applicationInfo
                ),
                launcherActivityInfo.label.toString()
            )
        } catch (e: Exception) {
            AppLogger.error(logTag, "loadSpecificApp", e)
            null
        }
    }

    fun repostApps(): Boolean {
        if (hasApps()) {
            // Posts the same list again so active observers are notified once more; when there is
            // no non-empty list, nothing is posted and false is returned.
            appsLiveData.postValue(appsLiveData.value)
            AppLogger.info(logTag, "postAgain")
            return true
        }
        return false
    }
}
