/*
 * Exercises the memory-extension screen against ext_ram platform state seeded by Host.setUpExtRam.
 * The main switch mirrors zram_wb_enabled, and turning it on opens either a size dialog or a
 * storage warning, depending on free space. Confirming writes the platform state and requests a
 * reboot, counted through the PowerManager shadow. The size options and header texts follow
 * ai_size_supported, the current size and write-back. Dialogs are found by fragment tag after
 * idling the main looper, and platform() reads back what the screen wrote. The last test covers
 * the boot-completed notice.
 */
package com.motorola.appforecast.ui.activity

import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.os.PowerManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceFragmentCompat
import app.prefs.CheckinPrefs
import com.android.settingslib.widget.MainSwitchBar
import com.android.settingslib.widget.SelectorWithWidgetPreference
import com.motorola.appforecast.R
import host.Host
import motorola.core_services.misc.MotoExtendManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** The memory-extension screen: switch, size dialogs, size options, headers and the boot notice. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ZRamSettingsTest {
    /**
     * Runs the main-looper work queued by clicks, dialog fragment commits and button handlers;
     * without it most assertions would see stale state.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open(): ZRamSettingsActivity =
        Robolectric.buildActivity(ZRamSettingsActivity::class.java).setup().get().also { idle() }

    private fun ZRamSettingsActivity.bar(): MainSwitchBar = findViewById(R.id.main_switch)

    /**
     * Gives null when no fragment has the tag or it has no dialog yet. EnoughMemory tags the size
     * or confirm dialog, and NotEnoughMemory tags the storage warning.
     */
    private fun ZRamSettingsActivity.dialog(tag: String): AlertDialog? =
        (supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.dialog as AlertDialog?

    private fun AlertDialog.press(button: Int) {
        // Each button press is followed by an idle so its handler's writes and dismissals land
        // before the next assertion.
        getButton(button).performClick()
        idle()
    }

    /**
     * Takes the first preference fragment's screen and keeps only the selector rows, skipping
     * headers and other entries.
     */
    private fun ZRamSettingsActivity.options(): List<SelectorWithWidgetPreference> {
        val screen = supportFragmentManager.fragments.filterIsInstance<PreferenceFragmentCompat>()[0].preferenceScreen
        return (0 until screen.preferenceCount).map { screen.getPreference(it) }.filterIsInstance<SelectorWithWidgetPreference>()
    }

    /**
     * Collects every TextView's text under a view, depth first, so tests can search dialog and
     * screen texts without knowing view ids.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * The !! fails the test if the platform holds no ext_ram state for this package.
     */
    private fun platform(): Bundle =
        MotoExtendManager.getInstance(null).getAppOptState("ext_ram", "com.motorola.appforecast")!!

    /**
     * The reboot count is cumulative across a test, so later assertions compare against the
     * running total.
     */
    private fun reboots(): Int =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager::class.java)).timesRebooted

    @Test
    fun switchFollowsThePlatformAndCancelPutsItBack() {
        Host.boot("ext_ram")
        Host.setUpExtRam("zram_wb_enabled" to false)
        val activity = open()
        assertFalse(activity.bar().isChecked)

        activity.bar().performClick()
        idle()
        val sizes = activity.dialog("EnoughMemory")!!
        // Without ai_size_supported the list holds three sizes; the smart entry makes four in the
        // confirm test below.
        assertEquals(3, sizes.listView.count)
        // The click had flipped the switch, and cancelling puts it back without writing
        // zram_wb_enabled or rebooting.
        sizes.press(DialogInterface.BUTTON_NEGATIVE)
        assertFalse(activity.bar().isChecked)
        assertFalse(platform().getBoolean("zram_wb_enabled"))
        assertEquals(0, reboots())
    }

    @Test
    fun turningOnWithoutEnoughStorageOnlyWarns() {
        Host.boot("ext_ram")
        // freeGb = 0 is below the 1 GB the warning names, so the size dialog is never shown.
        Host.setUpExtRam("zram_wb_enabled" to false, freeGb = 0)
        val activity = open()
        activity.bar().performClick()
        idle()
        assertNull(activity.dialog("EnoughMemory"))
        val prompt = activity.dialog("NotEnoughMemory")!!
        assertTrue(texts(prompt.window!!.decorView).any { it.contains("needs 1 GB free") })
        // Dismissing the warning with its neutral button leaves the switch off and requests no
        // reboot.
        prompt.press(DialogInterface.BUTTON_NEUTRAL)
        assertFalse(activity.bar().isChecked)
        assertEquals(0, reboots())
    }

    @Test
    fun confirmingASizeWritesItAndRestartsThenTurningOffToo() {
        Host.boot("ext_ram")
        Host.setUpExtRam("zram_wb_enabled" to false, "ai_size_supported" to true)
        val activity = open()
        activity.bar().performClick()
        idle()
        val sizes = activity.dialog("EnoughMemory")!!
        // The smart size comes first, then 1, 2 and 4 GB.
        assertEquals(4, sizes.listView.count)
        // Position 2 follows the smart entry and 1 GB, so the 2 GB size is written as "2048M" and
        // ai_size_enabled stays false.
        sizes.listView.performItemClick(null, 2, 2)
        sizes.press(DialogInterface.BUTTON_POSITIVE)
        assertTrue(platform().getBoolean("zram_wb_enabled"))
        assertEquals("2048M", platform().getString("zram_wb_size"))
        assertFalse(platform().getBoolean("ai_size_enabled"))
        assertEquals(1, reboots())
        assertTrue(activity.bar().isChecked)

        // Turning it off asks with a message only, and leaves the reboot pending.
        activity.bar().performClick()
        idle()
        val confirm = activity.dialog("EnoughMemory")!!
        // Turning off reuses the EnoughMemory tag but shows no list, so listView is null.
        assertNull(confirm.listView)
        confirm.press(DialogInterface.BUTTON_POSITIVE)
        assertFalse(platform().getBoolean("zram_wb_enabled"))
        // Confirming sets the reboot-pending flag and requests another reboot, making two in
        // total.
        assertTrue(CheckinPrefs.isRebootPending())
        assertEquals(2, reboots())
    }

    @Test
    fun optionsAndHeadersFollowThePlatform() {
        Host.boot("ext_ram")
        // The current size "2048M" checks the option keyed "2048". The headers add the 2 GB
        // extension to 8 GB of RAM, giving 10 GB.
        Host.setUpExtRam("zram_wb_enabled" to true, "zram_wb_size" to "2048M", "ai_size_supported" to true)
        var activity = open()
        assertEquals(listOf("999", "1024", "2048", "4096"), activity.options().map { it.key })
        assertEquals(listOf("2048"), activity.options().filter { it.isChecked }.map { it.key })
        assertTrue(texts(activity.window.decorView).containsAll(listOf("10GB", "RAM 8 GB", "Memory extension 2 GB", "10 GB of memory")))

        // Passing one pair keeps the earlier values: write-back is still on, since options remain,
        // and the activity is reopened to reread them.
        Host.setUpExtRam("ai_size_supported" to false)
        activity = open()
        assertEquals(listOf("1024", "2048", "4096"), activity.options().map { it.key })

        // With write-back off there is nothing to choose, and the headers leave the extension out.
        Host.setUpExtRam("zram_wb_enabled" to false)
        activity = open()
        assertEquals(emptyList<String>(), activity.options().map { it.key })
        assertTrue(texts(activity.window.decorView).containsAll(listOf("8GB", "8 GB of memory")))
        assertFalse(texts(activity.window.decorView).contains("Extension size"))
    }

    @Test
    fun choosingAnotherSizeAsksAndRestartsUnlessStorageIsShort() {
        Host.boot("ext_ram")
        Host.setUpExtRam("zram_wb_enabled" to true, "zram_wb_size" to "2048M")
        val activity = open()
        // Without the smart entry, index 1 is the current 2048 size, so clicking it opens no
        // dialog.
        activity.options()[1].performClick()
        idle()
        assertNull(activity.dialog("EnoughMemory"))

        val bigger = activity.options()[2]
        bigger.performClick()
        idle()
        // Cancelling keeps "2048M"; the second click, confirmed, writes "4096M", sets the pending
        // flag and requests one reboot.
        activity.dialog("EnoughMemory")!!.press(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("2048M", platform().getString("zram_wb_size"))
        bigger.performClick()
        idle()
        activity.dialog("EnoughMemory")!!.press(DialogInterface.BUTTON_POSITIVE)
        assertEquals("4096M", platform().getString("zram_wb_size"))
        assertTrue(CheckinPrefs.isRebootPending())
        assertEquals(1, reboots())

        // With only 3 GB free, the 4 GB option shows the storage warning and the reboot count
        // stays at 1.
        Host.setUpExtRam(freeGb = 3)
        bigger.performClick()
        idle()
        assertTrue(activity.dialog("NotEnoughMemory")!!.isShowing)
        assertEquals(1, reboots())
    }

    @Test
    fun bootPostsTheNoticeOnlyWhenThePlatformAsks() {
        // The boot broadcast is sent twice: it posts no notice while low_storage_notice is false,
        // and one notice once it is true.
        val app = Host.boot("ext_ram")
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        Host.setUpExtRam("low_storage_notice" to false)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        assertEquals(0, notifications.allNotifications.size)

        Host.setUpExtRam("low_storage_notice" to true)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        idle()
        // The notice is read by its id; its tap opens this screen, and opening the screen cancels
        // it.
        val tap = shadowOf(notifications.getNotification(2).contentIntent).savedIntent
        assertEquals(ZRamSettingsActivity::class.java.name, tap.component!!.className)

        open()
        assertEquals(0, notifications.allNotifications.size)
    }
}
