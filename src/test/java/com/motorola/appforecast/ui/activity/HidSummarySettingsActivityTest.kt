/*
 * Checks the text of the HID summary screen in three cases. With no last-optimisation time stored
 * it shows the plain body string. When the global setting holds epoch milliseconds, it shows the
 * body plus a line with the date, formatted by the default DateFormat date instance. When the
 * setting does not parse as a number, it shows the plain body again. Each summary() call builds a
 * fresh activity, so every call rereads the setting.
 */
package com.motorola.appforecast.ui.activity

import android.provider.Settings
import android.widget.TextView
import app.resources.StringIds
import app.resources.ViewIds
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import java.text.DateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class HidSummarySettingsActivityTest {
    private fun summary() = Robolectric.buildActivity(HidSummarySettingsActivity::class.java).setup().get()
        .findViewById<TextView>(ViewIds.scrollContent).text.toString()

    @Test
    fun summaryAddsTheLastOptimisationDateWhenThereIsOne() {
        val app = Host.boot()
        val body = app.getString(StringIds.hidSummaryText)
        assertEquals(body, summary())

        val time = 1_700_000_000_000L
        Settings.Global.putString(app.contentResolver, "hid_last_optim_time", time.toString())
        assertEquals("$body\n\nLast optimised on ${DateFormat.getDateInstance().format(Date(time))}.", summary())

        // A timestamp that is not a number leaves the body alone.
        Settings.Global.putString(app.contentResolver, "hid_last_optim_time", "soon")
        assertEquals(body, summary())
    }
}
