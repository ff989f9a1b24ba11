/*
 * Queries the search-indexables provider as a settings search would and checks the rows it returns
 * for two device setups. The rows helper reads every column of every row as a string, so
 * single-column key rows become one-element lists. The first setup boots with ext_ram only. The
 * second boots bare and declares the RAM_DISK system feature, which puts memory_extension and
 * adaptive_performance among the non-indexable keys while quick launch becomes indexable.
 */
package com.motorola.appforecast.provider

import android.content.ContentResolver
import android.net.Uri
import android.provider.SearchIndexablesContract
import app.resources.XmlIds
import com.motorola.appforecast.ui.activity.AppForecastSettingsActivity
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingsIndexablesProviderTest {
    /**
     * use closes the cursor. generateSequence stops at the first moveToNext that returns false, so
     * an empty cursor gives an empty list. The !! fails the test if the provider returns a null
     * cursor.
     */
    private fun ContentResolver.rows(path: String): List<List<String?>> =
        query(Uri.parse("content://com.motorola.appforecast.indexables/$path"), null, null, null, null)!!.use { c ->
            generateSequence { if (c.moveToNext()) (0 until c.columnCount).map { c.getString(it) } else null }.toList()
        }

    @Test
    fun searchGetsTheMainScreenLessWhatTheDeviceLacks() {
        val resolver = Host.boot("ext_ram").contentResolver
        // single() fails unless the provider reports exactly one XML resource, which must be the
        // settings preferences pointing at the main settings activity.
        val xml = resolver.rows(SearchIndexablesContract.INDEXABLES_XML_RES_PATH).single()
        assertEquals(XmlIds.settingsPreferences.toString(), xml[SearchIndexablesContract.COLUMN_INDEX_XML_RES_RESID])
        assertEquals(AppForecastSettingsActivity::class.java.name,
            xml[SearchIndexablesContract.COLUMN_INDEX_XML_RES_INTENT_TARGET_CLASS])
        // No raw entries are published; everything searchable comes from the XML resource.
        assertEquals(0, resolver.rows(SearchIndexablesContract.INDEXABLES_RAW_PATH).size)
        // zRAM and the switch stay; quick launch, HID summary and focal mode are not on this device.
        assertEquals(listOf("quick_launch", "hid_summary", "focal_key"),
            resolver.rows(SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH).map { it.single() })

        val app = Host.boot()
        shadowOf(app.packageManager).setSystemFeature("com.motorola.appforecast.RAM_DISK", true)
        assertEquals(listOf("memory_extension", "adaptive_performance", "hid_summary", "focal_key"),
            app.contentResolver.rows(SearchIndexablesContract.NON_INDEXABLES_KEYS_PATH).map { it.single() })
    }
}
