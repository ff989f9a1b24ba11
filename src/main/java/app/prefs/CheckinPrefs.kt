package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.motorola.appforecast.APApplication

/** The app's stored state: selections, flags, timestamps and the check-in counters. */
object CheckinPrefs {
    private val prefs: SharedPreferences
        get() = APApplication.getAppContext().getSharedPreferences("app_forecast", Context.MODE_PRIVATE)

    fun getString(key: String, def: String): String = prefs.getString(key, def) ?: def

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getBoolean(key: String, def: Boolean): Boolean = prefs.getBoolean(key, def)

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    private fun getLong(key: String, def: Long): Long = prefs.getLong(key, def)

    private fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    /** Quick-launch selection, comma-separated package names. */
    fun getSavedApps(): String = getString("selected_apps", "")

    fun saveSelectedApps(apps: String) = putString("selected_apps", apps)

    /** Packages the last prediction suggested, comma-separated. */
    fun getPredictedAppsPref(): String = getString("predicted_apps", "")

    fun savePredictedApps(apps: String) = putString("predicted_apps", apps)

    /** The zRAM size the size screen shows as chosen. */
    fun getSelectedSize(def: Long): Long = getLong("selected_size", def)

    fun setSelectedSize(size: Long) = putLong("selected_size", size)

    /** Set when a zRAM change waits for the reboot that applies it. */
    fun isRebootPending(): Boolean = getBoolean("reboot_pending", false)

    fun markRebootPending() = putBoolean("reboot_pending", true)

    fun setPrivacyAccepted(accepted: Boolean) = putBoolean("privacy_accepted", accepted)

    /** The quick-launch suggestion card: times shown, and whether the user has dealt with it. */
    fun getShownCount(): Long = getLong("suggestion_shown_count", 0)

    fun isDismissed(): Boolean = getBoolean("suggestion_dismissed", false)

    fun dismiss() = putBoolean("suggestion_dismissed", true)

    var usageChecked: Boolean
        get() = getBoolean("usage_checked", false)
        set(value) = putBoolean("usage_checked", value)

    fun getLastForegroundTime(def: Long): Long = getLong("last_foreground_time", def)

    fun setLastForegroundTime(time: Long) = putLong("last_foreground_time", time)

    fun getLastRunTime(def: Long): Long = getLong("last_run_time", def)

    fun setLastRunTime(time: Long) = putLong("last_run_time", time)

    /** Check-in counters, uploaded and reset once a day. */
    fun getLowCount(): Int = prefs.getInt("low_count", 0)

    fun setLowCount(count: Int) = prefs.edit().putInt("low_count", count).apply()

    fun getAccCount70(): Int = prefs.getInt("acc_count_70", 0)

    fun setAccCount70(count: Int) = prefs.edit().putInt("acc_count_70", count).apply()

    fun getSameCount(): Int = prefs.getInt("same_count", 0)

    fun setSameCount(count: Int) = prefs.edit().putInt("same_count", count).apply()

    fun clear() = prefs.edit().clear().apply()

    fun getLastCheckTime(): Long = getLong("last_check_time", 0)

    fun setLastCheckTime(time: Long) = putLong("last_check_time", time)
}
