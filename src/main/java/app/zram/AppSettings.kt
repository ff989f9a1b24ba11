package app.zram

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Environment
import android.os.PowerManager
import android.os.StatFs
import android.provider.Settings
import android.util.TypedValue
import android.view.ContextThemeWrapper
import app.concurrent.AppExecutors
import app.feature.AiFeatureChecker
import app.prefs.CheckinPrefs
import app.quicklaunch.UsageStatusManager
import com.motorola.appforecast.APApplication
import java.util.Locale

/** Device-level settings and actions the screens and the service share. */
object AppSettings {
    private const val MB = 1024L * 1024L

    private val context: Context
        get() = APApplication.getAppContext()

    /** Turns one of the app's own components on or off, without killing the app. */
    fun setComponentEnabled(component: ComponentName, enabled: Boolean) {
        val state = if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        context.packageManager.setComponentEnabledSetting(component, state, PackageManager.DONT_KILL_APP)
    }

    /** A size in MB as the number of GB shown beside the unit, e.g. 8192 -> "8", 1536 -> "1.5". */
    fun formatSize(sizeMb: Int): String = formatGb(sizeMb / 1024.0)

    /** A size in bytes as the number of GB shown beside the unit. */
    fun formatBytes(bytes: Long): String = formatGb(bytes.toDouble() / (1024 * MB))

    private fun formatGb(gb: Double): String =
        if (gb == Math.floor(gb)) gb.toLong().toString() else String.format(Locale.getDefault(), "%.1f", gb)

    /** The colour a theme attribute of the app's theme resolves to. */
    fun getAttrColor(attr: Int): Int {
        val value = TypedValue()
        ContextThemeWrapper(context, context.applicationInfo.theme).theme.resolveAttribute(attr, value, true)
        return value.data
    }

    /** Opens the system's privacy settings. */
    fun openPrivacyPolicy() {
        context.startActivity(Intent(Settings.ACTION_PRIVACY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** Free storage, in GB, that the default memory-extension size needs. */
    fun getRequiredStorageGb(): String = formatBytes(getRequiredBytes(-1).coerceAtLeast(0))

    /** Number of apps the last prediction picked for optimising. */
    fun getOptimizedAppCount(): Int = CheckinPrefs.getPredictedAppsPref().split(",").count { it.isNotEmpty() }

    private fun memoryInfo(): ActivityManager.MemoryInfo =
        ActivityManager.MemoryInfo().also { context.getSystemService(ActivityManager::class.java).getMemoryInfo(it) }

    /** Installed RAM in KB. */
    val totalMemoryKb: Long
        get() = memoryInfo().totalMem / 1024

    /** Installed RAM in whole GB, rounded up as devices advertise it. */
    fun getTotalMemory(): Long = (memoryInfo().totalMem + 1024 * MB - 1) / (1024 * MB)

    /** The memory-extension size in MB for a device with [totalMb] of RAM. */
    fun getZramSizeFor(totalMb: Long): Long = AppOptManager.getZramSizeOrDefault(totalMb)

    /** The memory-extension size in bytes for a device with [totalBytes] of RAM. */
    fun getZRamBytes(totalBytes: Long): Long = getZramSizeFor(totalBytes / MB) * MB

    private fun getRequiredBytes(sizeMb: Long): Long {
        val sizes = AppOptManager.getZramAvailableSize()
        // -1 (the size turning the feature on would use) and the AI size need the first offered size.
        val size = if (sizeMb > 0 && sizeMb != 999L) sizeMb else sizes.firstOrNull() ?: return -1
        return AppOptManager.getZramRequiredBytes(size)
    }

    /** Whether free storage holds the writeback file for [sizeMb] (-1: the default size). */
    fun isZramSizeAllowed(sizeMb: Long): Boolean {
        val required = getRequiredBytes(sizeMb)
        val debugFree = AiFeatureChecker.getZRamFreeStorage()
        val free = if (debugFree >= 0) debugFree else StatFs(Environment.getDataDirectory().path).availableBytes
        return required < 0 || free >= required
    }

    /** Restarts the device so a new memory-extension setting takes effect. */
    fun rebootDevice() {
        context.getSystemService(PowerManager::class.java).reboot(null)
    }

    /** Whether the adaptive-performance status currently allows predictions. */
    fun isPredictionEnabled(): Boolean = UsageStatusManager.instance.getPermissionStatus().value == true

    /** Installed, enabled, launchable apps other than this one can get a prediction score. */
    fun isEligiblePackage(packageName: String): Boolean {
        if (packageName == context.packageName) return false
        return try {
            context.packageManager.getApplicationInfo(packageName, 0).enabled &&
                context.packageManager.getLaunchIntentForPackage(packageName) != null
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /** Packages of the home screens installed. */
    fun getLauncherApps(): Collection<String> =
        context.packageManager.queryIntentActivities(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), 0)
            .map { it.activityInfo.packageName }

    /** Clears the app's stored selections, predictions and counters, off the main thread. */
    fun scheduleClear() {
        AppExecutors.backgroundExecutor.execute { CheckinPrefs.clear() }
    }
}
