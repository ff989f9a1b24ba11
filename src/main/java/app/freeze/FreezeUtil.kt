/*
 * Keeps the unfrozen apps as a comma-separated string in CheckinPrefs, next to an on/off flag for
 * the feature, and pushes both to AppOptManager. onPackageChanged adds a package to the stored
 * list or removes it. notifyUnFreezeApps sends the current flag and list through updateFocalStatus
 * and remembers what it sent in lastStatus and lastApps, so a repeat call with unchanged input is
 * skipped. applyFocalMode sends an update and enables a tile service component when the focal_mode
 * ability is present. The last-sent state lives only in this object, so it starts over with each
 * process.
 */
package app.freeze

import android.content.ComponentName
import core.Initializer
import app.logging.AppLogger
import model.PackageItem
import app.prefs.CheckinPrefs
import state.FreezeState
import app.zram.AppOptManager
import app.zram.AppSettings

object FreezeUtil {

    /**
     * Holds the text "null" until notifyUnFreezeApps first completes a send, so neither skip check
     * there can fire on the first call.
     */
    private var lastApps = "null"
    private var lastStatus = false
    val state = FreezeState()

    val unFreezedApps : String
        get() = CheckinPrefs.getString("freeze_un_freeze_apps", "")

    val isFeatureEnabled : Boolean
        get() = CheckinPrefs.getBoolean("freeze_is_feature_enabled", false)

    fun applyFocalMode()
    {
        // The current settings are sent and the tile component enabled only when AppOptManager
        // reports the focal_mode ability; otherwise nothing happens.
        if (AppOptManager.getAppOptAbilities().contains("focal_mode")) {
            notifyUnFreezeApps("FreezeUtil")
            enableTileService()
        }
    }

    private fun enableTileService() {
        AppSettings.setComponentEnabled(ComponentName("com.motorola.appforecast", "com.motorola.focal.service.FreezeTileService"), true)
        AppLogger.debug("FreezeUtil", "enableTileService")
    }


    /**
     * Flips only the stored flag. The new value reaches AppOptManager when notifyUnFreezeApps next
     * runs and finds it differs from lastStatus.
     */
    fun toggleFeatureStatus(from: String) {
        AppLogger.info("FreezeUtil", "toggleFeatureStatus", "from $from")
        CheckinPrefs.putBoolean("freeze_is_feature_enabled", !isFeatureEnabled)
    }

    /**
     * Matches whole entries only: with "ab,c" stored, "a" gives false and "c" gives true.
     */
    private fun isUnFreezed(pkg: String): Boolean {
        val unFreezed = unFreezedApps
        if (unFreezed == "" || unFreezed.isEmpty()) return false
        return   unFreezed.split(",").contains(pkg)
    }

    fun notifyUnFreezeApps(from: String) {
        Initializer.ensureInitialized()

        try {

            val featureEnabled = isFeatureEnabled
            val unFreezedApps = FreezeUtil.unFreezedApps
            AppLogger.info("FreezeUtil", "notifyUnFreezeApps", "unFreezedApps: $unFreezedApps, featureEnabled: $featureEnabled, from: $from")

            AppLogger.info("FreezeUtil", "notifyUnFreezeApps", "mLastApps: $lastApps, mLastStatus: $lastStatus")


            // Once a send has happened, a call with the feature still disabled returns at once,
            // whatever the list now holds. A disabled update carries no apps, so a changed list
            // would send nothing new.
            if (lastApps != "null" && featureEnabled == lastStatus && !featureEnabled) {
                AppLogger.info("FreezeUtil", "notifyUnFreezeApps", "skip for disabled case")
                return
            }

            // With the feature still enabled, the call is skipped only when the stored string
            // exactly equals the last one sent. Reordered entries, such as "a,b" against "b,a",
            // still trigger a send.
            if (lastApps != "null" && featureEnabled == lastStatus && featureEnabled &&
                unFreezedApps == lastApps
            ) {
                AppLogger.info("FreezeUtil", "notifyUnFreezeApps", "skip for enabled case")
                return
            }


            val apps = unFreezedApps.split(",").toTypedArray()
            // An enabled feature sends every entry of the stored list, while a disabled one sends
            // an empty list.
            if (featureEnabled) {
                AppOptManager.updateFocalStatus(true, ArrayList(mutableListOf(*apps)))
            } else {
                AppOptManager.updateFocalStatus(false, ArrayList())
            }

            // Recorded only after updateFocalStatus returns. If anything above throws, the catch
            // leaves lastStatus and lastApps unchanged, so the next call tries again.
            lastStatus = featureEnabled
            lastApps = unFreezedApps

        } catch (e: java.lang.Exception) {
            AppLogger.error("FreezeUtil", "notifyUnFreezeApps", e)
        }

    }

    private fun setAppUnFreeze(pkg: String) {
        val unFreezedApps = FreezeUtil.unFreezedApps
        AppLogger.info("FreezeUtil", "setAppUnFreeze", "enter unFreezedApps: $unFreezedApps, pkg: $pkg")

        if (!isUnFreezed(pkg)) {
            // Example: stored "a,b" with pkg "c" becomes "a,b,c", and with nothing stored it
            // becomes "c". A package that is already listed leaves the store untouched.
            if (unFreezedApps.isNotEmpty()) {
                CheckinPrefs.putString("freeze_un_freeze_apps", "$unFreezedApps,$pkg")
            } else {
                CheckinPrefs.putString("freeze_un_freeze_apps", pkg)
            }
        }

        AppLogger.info("FreezeUtil", "setAppUnFreeze", "exit unFreezedApps: ${FreezeUtil.unFreezedApps}")
    }

    private fun setAppFreeze(pkg: String) {
        val unFreezedApps = FreezeUtil.unFreezedApps

        AppLogger.info("FreezeUtil", "setAppFreeze", "enter unFreezedApps: $unFreezedApps, pkg: $pkg")

        if (isUnFreezed(pkg)) {
            // Only the entry equal to pkg is dropped: "a,b,c" becomes "a,c" and "bc" stays. The
            // collapse and trims below tidy any empty entries the stored list held.
            var newUnfreezeApps = unFreezedApps.split(",").filter { it != pkg }.joinToString(",")
                .replace(",,", ",")
            if (newUnfreezeApps.startsWith(",")) {
                newUnfreezeApps = newUnfreezeApps.substring(1)
            }
            if (newUnfreezeApps.endsWith(",")) {
                newUnfreezeApps = newUnfreezeApps.substring(0, newUnfreezeApps.length - 1)
            }

            CheckinPrefs.putString("freeze_un_freeze_apps", newUnfreezeApps)
        }

        AppLogger.info("FreezeUtil", "setAppFreeze", "exit unFreezedApps: ${FreezeUtil.unFreezedApps}")

    }

    /**
     * A frozen item is removed from the unfreeze list and an unfrozen one is added; neither path
     * calls notifyUnFreezeApps.
     */
    fun onPackageChanged(packageInfo: PackageItem) {
        if (packageInfo.isFrozen) {
            setAppFreeze(packageInfo.appEntry.packageName)
        } else {
            setAppUnFreeze(packageInfo.appEntry.packageName)
        }
    }
}
