package com.motorola.appforecast.provider

import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.provider.SearchIndexablesContract
import app.feature.AiFeatureChecker
import app.resources.StringIds
import app.resources.XmlIds
import com.motorola.appforecast.ui.activity.AppForecastSettingsActivity

/**
 * Lets the system settings search find the main screen's entries: its preference XML, opened
 * through AppForecastSettingsActivity, less the entries this device does not show.
 */
class SettingsIndexablesProvider : IndexablesProvider() {
    override fun onCreate(): Boolean = true

    override fun getXmlResources(projection: Array<String?>?): Cursor {
        val cursor = MatrixCursor(SearchIndexablesContract.INDEXABLES_XML_RES_COLUMNS)
        cursor.addRow(arrayOf<Any?>(0, XmlIds.settingsPreferences, null, 0, Intent.ACTION_MAIN,
            context!!.packageName, AppForecastSettingsActivity::class.java.name))
        return cursor
    }

    override fun getRawIndexables(projection: Array<String>?): Cursor =
        MatrixCursor(SearchIndexablesContract.INDEXABLES_RAW_COLUMNS)

    /** The same checks as SettingsFragment, which removes these entries from the screen. */
    override fun getNonIndexablesKeys(projection: Array<String>?): Cursor {
        val cursor = MatrixCursor(SearchIndexablesContract.NON_INDEXABLES_KEYS_COLUMNS)
        val keys = mutableListOf<String>()
        if (!AiFeatureChecker.isSupportedByPlatform()) keys += context!!.getString(StringIds.memoryExtensionKey)
        keys += context!!.getString(
            if (AiFeatureChecker.isQuickLaunchSupported()) StringIds.adaptivePerformanceKey else StringIds.quickLaunchKey)
        if (!AiFeatureChecker.isHidSummarySupported()) keys += context!!.getString(StringIds.hidSummaryKey)
        if (!AiFeatureChecker.isFocalModeEnabled()) keys += "focal_key"
        keys.forEach { cursor.addRow(arrayOf<Any?>(it)) }
        return cursor
    }
}
