/*
 * Holds the LiveData state of a settings screen: the adaptive-performance status, the usage
 * permission and the count of saved apps. refreshApStatus refreshes the permission first and then
 * derives the status from it, so the status is true only when permission is granted and adaptive
 * performance is on. Both use setValue and so must run on the main thread, while the app count is
 * computed on the IO executor and delivered with postValue.
 */
package viewmodel.memory

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.feature.AiFeatureChecker
import app.forecast.core.AppUsagePermission
import app.quicklaunch.UsageStatusManager
import app.concurrent.AppExecutors
import app.logging.AppLogger
import app.prefs.CheckinPrefs

/**
 * State of the main settings screen: the adaptive-performance status, the usage permission and
 * the number of quick-launch apps chosen.
 */
class AppForecastSettingsViewModel(application: Application) : AndroidViewModel(application) {

    val apStatus = UsageStatusManager.instance.getPermissionStatus()
    val usagePermission = MutableLiveData<Boolean>()
    val appCount = MutableLiveData<Int>()

    companion object {
        private val TAG = AppForecastSettingsViewModel::class.java.simpleName
    }

    private fun refreshUsageCount() {
        val list = CheckinPrefs.getSavedApps()
            .split(",")

        // Splitting an empty string yields one empty element, so "" counts as 0 apps, while "a,b"
        // counts as 2.
        if (list.size == 1 && list[0].isEmpty()) {
            appCount.postValue(0)
        } else {
            appCount.postValue(list.size)
        }
    }

    private fun refreshUsagePermission() {
        val granted = AppUsagePermission.hasSelfUsagePermission() == 1 || AiFeatureChecker.isSupported()
        AppLogger.trace(TAG, "updateUsagePermissionStatus",
            usagePermission.value.toString() + " : " + granted)
        // The value starts as null, so the first call always sets it; later calls notify observers
        // only when it changes.
        if (usagePermission.value != granted) {
            usagePermission.setValue(granted)
        }
    }

    fun refreshApStatus() {
        refreshUsagePermission()

        // Reads the permission value set just above, so refreshUsagePermission must run first.
        val enabled = usagePermission.value == true && AiFeatureChecker.isAdaptivePerformanceEnabled()
        AppLogger.trace(TAG, "updateAPStatus", apStatus.value.toString() + " -> " + enabled)
        if (apStatus.value != enabled) {
            apStatus.setValue(enabled)
        }
    }

    fun refreshAppCountAsync() {
        AppExecutors.ioExecutor.execute { refreshUsageCount() }
    }
}
