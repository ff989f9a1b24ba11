/*
 * Keeps an in-memory list of selected package names that is read from a comma-separated preference
 * string and written back by joining with commas. Subclasses reach the app context, the package
 * manager and the list through protected accessors. The list starts empty and reflects saved state
 * only after loadSelectedApps runs. The package manager is read during construction, so the
 * injected context holder must already be resolvable when a subclass is created.
 */
package app.quicklaunch

import android.content.pm.PackageManager
import app.core.AppContextHolder
import app.logging.AppLogger
import app.prefs.CheckinPrefs
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class AppListBase : KoinComponent {

    // Resolved lazily from the root scope of the dependency container
    private val context: Lazy<AppContextHolder> = inject()
    protected val appContext: AppContextHolder
        get() = context.value

    /**
     * Reading this during construction forces the lazy injection at once, so the container must
     * already provide AppContextHolder.
     */
    private val packageManager: PackageManager = appContext.context.packageManager
    protected fun getPackageManager(): PackageManager = packageManager

    private val selectedApps: MutableList<String> = ArrayList()
    /**
     * Returns the live list, not a copy; subclasses change it directly, and a change persists only
     * once the joined string is saved.
     */
    protected fun getSelectedApps(): MutableList<String> {
        return selectedApps
    }

    protected fun isAppSelected(packageName: String): Boolean {
        return selectedApps.contains(packageName)
    }

    /**
     * Replaces the whole list: saved "a,,b" splits into [a, "", b] and keeps [a, b]. The log
     * prints the raw split, empty entries included.
     */
    protected fun loadSelectedApps() {
        selectedApps.clear()
        val savedApps = CheckinPrefs.getSavedApps()

        val appPackages: List<String> = savedApps.split(",")
        for (packageName in appPackages) {
            if (packageName.isNotEmpty()) {
                selectedApps.add(packageName)
            }
        }
        AppLogger.info(TAG, "loadSelectedApps", appPackages.toString())
    }

    protected fun buildSavedAppsString(savedApps: List<String>): String {
        // Build Comma Separated String for Saving to Prefs
        val savedAppsBuilder = StringBuilder()

        // The joiner puts commas only between items, with none trailing: [a, b, c] gives "a,b,c".
        when (savedApps.size) {
            0 -> savedAppsBuilder.append("")
            1 -> savedAppsBuilder.append(savedApps[0])
            else -> {
                var isFirst = true
                for (i in savedApps.indices) {
                    if (isFirst) isFirst = false else savedAppsBuilder.append(",")
                    savedAppsBuilder.append(savedApps[i])
                }
            }
        }

        val savedString = savedAppsBuilder.toString()
        AppLogger.debug(TAG, "buildSavedAppsString", savedString)
        return savedString
    }

    companion object {
        private val TAG: String = AppListBase::class.java.simpleName
    }
}
