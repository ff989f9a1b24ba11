// Stand-in for the launcher's settings provider (content://com.motorola.launcher3.settings/), which
// belongs to the vendor's launcher app. Its call "get_launcher_predicted_apps" answers the apps the
// launcher predicts, as "package/activity" components under "launcher_predicted_apps": here the
// launchable apps opened most often in the last week, by the device's usage events.
package com.motorola.launcher3

import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.LauncherApps
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.os.Process

class LauncherSettingsProvider : ContentProvider() {

    override fun onCreate() = true

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != "get_launcher_predicted_apps") return null
        val context = context ?: return null
        val now = System.currentTimeMillis()
        val events = context.getSystemService(UsageStatsManager::class.java).queryEvents(now - WEEK_MS, now)
        val launches = HashMap<String, Int>()
        val event = UsageEvents.Event()
        while (events.getNextEvent(event)) {
            if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED) {
                launches.merge(event.packageName, 1, Int::plus)
            }
        }
        val launcherApps = context.getSystemService(LauncherApps::class.java)
        val predicted = launches.entries.sortedByDescending { it.value }.mapNotNull { (pkg, _) ->
            launcherApps.getActivityList(pkg, Process.myUserHandle()).firstOrNull()?.componentName?.let { "$pkg/${it.className}" }
        }.take(PREDICTED_COUNT)
        return Bundle().apply { putStringArrayList("launcher_predicted_apps", ArrayList(predicted)) }
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    private companion object {
        const val WEEK_MS = 7 * 24 * 60 * 60 * 1000L
        /** The launcher's row of predicted apps. */
        const val PREDICTED_COUNT = 4
    }
}
