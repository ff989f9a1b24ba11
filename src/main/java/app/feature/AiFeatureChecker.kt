/*
 * Answers feature and setting queries for the app's screens and writes a few values back. It reads
 * system properties through ReflectionInvoker, package-manager features, vendor settings and
 * AppOptManager flags. Calls that need a context resolve AppContextHolder through Koin on first
 * use. The support checks accept either a platform flag or, on a non-production build, a debug
 * property, and a failure is logged and counted as unsupported.
 */
package app.feature

import android.content.Context

import app.core.AppContextHolder
import app.core.ResourceIds
import app.logging.AppLogger
import app.zram.AppOptManager

import com.motorola.android.provider.MotorolaSettings
import org.koin.core.component.KoinComponent
import org.koin.mp.KoinPlatformTools

object AiFeatureChecker : KoinComponent {
    private val TAG: String = AiFeatureChecker::class.java.simpleName
    /**
     * The Koin lookup runs once, on the first read of value, in Koin's default lazy mode, and
     * getContextHolder casts its result.
     */
    private val lazyCore: Lazy<Any?> = lazy(KoinPlatformTools.defaultLazyMode(), CoreLazyInitializer(this, null, null))

    private fun getContextHolder(): AppContextHolder {
        return lazyCore.value as AppContextHolder
    }

    private fun readBoolResource(): Boolean {
        return getContextHolder().getContext().resources.getBoolean(ResourceIds.defaultAdaptivePerformance)
    }

    /**
     * If reflection fails, the result is null and the cast throws, and both callers run this
     * inside their try.
     */
    private fun isProduction(): Boolean {
        return ReflectionInvoker.invokeStaticMethod(
            "android.os.SystemProperties",
            "getBoolean",
            arrayOf(String::class.java, Boolean::class.java),
            arrayOf("ro.product.is_production", false)
        ) as Boolean
    }

    fun getAiPackageName(): String {
        // Each call repeats the system-feature query and its debug log.
        return if (isAiServiceEnabled()) "com.motorola.aiservices" else "com.motorola.moto"
    }

    fun getLastOptimTime(): String? {
        return MotorolaSettings.Global.getString(
            getContextHolder().getContext().contentResolver,
            "hid_last_optim_time"
        )
    }

    fun getZRamFreeStorage(): Long {
        var freeStorage: Long = -1
        // If reflection returns null, the cast throws, and a non-numeric string makes toLong
        // throw; both end in the catch with -1, the same as the property default.
        try {
            freeStorage =
                (ReflectionInvoker.invokeStaticMethod(
                    "android.os.SystemProperties",
                    "get",
                    arrayOf(String::class.java, String::class.java),
                    arrayOf("debug.ap.zram_free_storage", "-1")
                ) as String).toLong()
            return freeStorage

        } catch (e: Exception) {
            AppLogger.debug(TAG, "getZRamFreeStorageDebug", "Error")
            return freeStorage
        }
    }

    fun isAdaptivePerformanceEnabled(): Boolean {
        // The -1 default marks a setting that was never written: 0 forces off, 1 forces on, and
        // any other value, -1 included, falls back to the boolean resource.
        val i = MotorolaSettings.Secure.getInt(getContextHolder().getContext().contentResolver, "is_adaptive_performance_enable", -1)
        if (i == 0) {
            return false
        }
        if (i != 1) {
            return readBoolResource()
        }
        return true
    }

    fun isAiServiceEnabled(): Boolean {
        val context: Context = getContextHolder().getContext()
        try {
            val hasFeature = context.packageManager.hasSystemFeature("com.motorola.aiservices.maya")
            if (hasFeature) {
                AppLogger.debug(TAG, "isAiServiceEnabled", "AiService Enabled")
                return true
            }
        } catch (e: Exception) {
            // A package-manager exception is logged and then treated as if the feature were
            // absent.
            AppLogger.error(TAG, "isAiServiceEnabled", e)
        }
        AppLogger.debug(TAG, "isAiServiceEnabled", "Moto Enabled")
        return false
    }

    fun isFocalModeEnabled(): Boolean {
        return AppOptManager.getAppOptAbilities().contains("focal_mode")
    }

    fun isHidSummarySupported(): Boolean {
        try {
            val hasHidUi = ReflectionInvoker.invokeStaticMethod(
                "android.os.SystemProperties",
                "getBoolean",
                arrayOf(String::class.java, Boolean::class.java),
                arrayOf("ro.product.hid_ui", false)
            ) as Boolean
            if (hasHidUi) {
                return true
            }
            // Reached only when the product property is false; here the debug flag counts only on
            // non-production builds. For example, is_production false with debug true gives true,
            // while is_production true gives false.
            val isProduction = isProduction()
            val booleanValue = ReflectionInvoker.invokeStaticMethod(
                "android.os.SystemProperties",
                "getBoolean",
                arrayOf(String::class.java, Boolean::class.java),
                arrayOf("persist.hidsummary.debug", false)
            ) as Boolean
            AppLogger.debug(
                TAG,
                "isHidSummarySupport",
                "isProduction: $isProduction, isHidSummaryDebug: $booleanValue"
            )
            return !isProduction && booleanValue
        } catch (e: Exception) {
            AppLogger.error(TAG, "isHidSummarySupport", e)
            return false
        }
    }

    fun isSupported(): Boolean {
        return true
    }

    /**
     * Same two-step rule as isHidSummarySupported, with a system feature in place of the product
     * property.
     */
    fun isQuickLaunchSupported(): Boolean {
        val context: Context = getContextHolder().getContext()
        try {
            val hasSystemFeature = context.packageManager.hasSystemFeature("com.motorola.appforecast.RAM_DISK")
            if (hasSystemFeature) {
                return true
            }
            val isProduction = isProduction()
            val booleanValue = ReflectionInvoker.invokeStaticMethod(
                "android.os.SystemProperties",
                "getBoolean",
                arrayOf(String::class.java, Boolean::class.java),
                arrayOf("persist.ramdisk.debug", false)
            ) as Boolean
            AppLogger.debug(
                TAG,
                "isQuickLaunchSupported",
                "isProduction: $isProduction, isRamDiskDebug: $booleanValue"
            )
            return !isProduction && booleanValue
        } catch (e: Exception) {
            AppLogger.error(TAG, "isQuickLaunchSupported", e)
            return false
        }
    }

    fun isTgpaEnabled(): Boolean {
        return AppOptManager.getAppOptAbilities().contains("tgpa")
    }

    /**
     * Enabled state is the zram writeback flag and platform support is the ext-RAM flag, both read
     * from AppOptManager.
     */
    fun isFeatureEnabled(): Boolean {
        return AppOptManager.isZramWbEnabled()
    }

    fun isSupportedByPlatform(): Boolean {
        return AppOptManager.isExtRamEnabled()
    }

    /**
     * 0 and 1 are the values isAdaptivePerformanceEnabled treats as explicit, so after either
     * write the resource fallback no longer applies.
     */
    fun disableAdaptivePerformance() {
        MotorolaSettings.Secure.putInt(getContextHolder().getContext().contentResolver, "is_adaptive_performance_enable", 0)
    }

    fun enableAdaptivePerformance() {
        MotorolaSettings.Secure.putInt(getContextHolder().getContext().contentResolver, "is_adaptive_performance_enable", 1)
    }

    fun setAiFeatureEnabled(enabled: Boolean) {
        AppOptManager.updateZramWbEnabled(enabled)
    }

    fun scheduleState(isEnabled: Boolean, size: Long) {
        // Only a size of exactly 999 goes to updateZramWbConfig; every other size goes to
        // updateZramWbSize with the same flag.
        if (size == 999L) {
            AppOptManager.updateZramWbConfig(isEnabled, size)
        } else {
            AppOptManager.updateZramWbSize(isEnabled, size)
        }
    }

}
