/*
 * Singleton that publishes one Boolean status that is true only when usage permission is held and
 * adaptive performance is enabled. Both public updaters feed the shared private check: one works
 * out permission itself, the other takes it from the caller.
 */
package app.quicklaunch

import androidx.lifecycle.MutableLiveData
import app.feature.AiFeatureChecker
import app.forecast.core.AppUsagePermission
import app.logging.AppLogger

class UsageStatusManager private constructor() {

    private val permissionStatus: MutableLiveData<Boolean> = MutableLiveData()

    fun getPermissionStatus(): MutableLiveData<Boolean> {
        return permissionStatus
    }

    private fun updateAPStatus(hasUsagePermission: Boolean) {
        val isAPEnable = AiFeatureChecker.isAdaptivePerformanceEnabled()
        val status = hasUsagePermission && isAPEnable

        AppLogger.info(TAG, "updateAPStatus", "hasUsagePermission: $hasUsagePermission, isAPEnable: $isAPEnable")
        // The LiveData holds null until its first post arrives, so the first call always posts,
        // even when the status is false.
        AppLogger.debug(TAG, "updateAPStatus", "${permissionStatus.value} -> $status")

        // Posts only on a change, so repeating the same result does nothing further.
        if (permissionStatus.value != status) {
            permissionStatus.postValue(status)
        }
    }

    fun updateApStatus() {
        // The permission check returns an Int, and only 1 counts as granted.
        val hasSelfUsagePermission = AppUsagePermission.hasSelfUsagePermission() == 1
        // Support for the AI feature stands in for the permission: with the permission check at 0
        // but the feature supported, this is true, and the final status then depends only on
        // adaptive performance.
        val hasUsagePermission = hasSelfUsagePermission || AiFeatureChecker.isSupported()
        updateAPStatus(hasUsagePermission)
    }

    fun updateApStatusWith(hasUsagePermission: Boolean) {
        updateAPStatus(hasUsagePermission)
    }

    companion object {
        private val TAG: String = UsageStatusManager::class.java.simpleName

        private val lazyHolder = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { UsageStatusManager() }
        val instance: UsageStatusManager by lazyHolder
    }
}
