/*
 * Drives the main settings screen under Robolectric. It checks which entries appear for each mix
 * of boot abilities, system features and system properties, and where each entry navigates. It
 * also covers how the adaptive-performance switch is stored on pause, the privacy dialog when the
 * switch is turned on, the options menu and the paused notification. The helpers open the activity
 * and idle the main looper, then reach the SettingsFragment in the layout container to read and
 * click preferences. Navigation is checked through the next activity started on the activity's
 * shadow.
 */
package com.motorola.appforecast.ui.activity

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import androidx.preference.Preference
import androidx.preference.SwitchPreference
import app.dialogs.LicensesDialog
import app.dialogs.PrivacyDialog
import app.dialogs.SettingsFragment
import app.forecast.core.AdaptivePerformanceControllerTest
import app.forecast.core.AppForecastNotifier
import app.prefs.CheckinPrefs
import app.quicklaunch.UsageStatusManager
import app.resources.ViewIds
import com.motorola.appforecast.R
import com.motorola.focal.applist.ui.activity.AppListActivity
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppForecastSettingsActivityTest {
    /**
     * setup() runs create, start and resume; the extra idle lets posted work such as fragment
     * commits and LiveData updates settle before the test reads the screen.
     */
    private fun open(): ActivityController<AppForecastSettingsActivity> =
        Robolectric.buildActivity(AppForecastSettingsActivity::class.java).setup()
            .also { shadowOf(Looper.getMainLooper()).idle() }

    private fun fragment(activity: Activity) =
        (activity as AppForecastSettingsActivity).supportFragmentManager
            .findFragmentById(ViewIds.layoutContainer) as SettingsFragment

    /** Keys of the entries on screen, in order. */
    private fun keys(activity: Activity): List<String> = fragment(activity).preferenceScreen.let { s ->
        (0 until s.preferenceCount).map { s.getPreference(it).key }
    }

    /**
     * Returns the class name of the activity the click started, or null when it started nothing;
     * the !! fails the test when no entry has that key.
     */
    private fun opens(activity: Activity, key: String): String? {
        fragment(activity).findPreference<Preference>(key)!!.performClick()
        return shadowOf(activity).nextStartedActivity?.component?.className
    }

    @Test
    fun entriesFollowThePlatformsFeaturesAndOpenTheirScreens() {
        // With ext_ram and focal_mode, quick launch and the HID summary stay hidden, and memory
        // extension reports Off.
        val app = Host.boot("ext_ram", "focal_mode")
        val activity = open().get()
        assertEquals(listOf("adaptive_performance", "memory_extension", "focal_key"), keys(activity))
        assertEquals("Off", fragment(activity).findPreference<Preference>("memory_extension")!!.summary)
        assertEquals(ZRamSettingsActivity::class.java.name, opens(activity, "memory_extension"))
        assertEquals(AppListActivity::class.java.name, opens(activity, "focal_key"))

        // The bare boot plus the RAM_DISK feature and the hid_ui property swap the set, so that
        // only quick launch and the HID summary show.
        Host.boot()
        shadowOf(app.packageManager).setSystemFeature("com.motorola.appforecast.RAM_DISK", true)
        ShadowSystemProperties.override("ro.product.hid_ui", "true")
        CheckinPrefs.saveSelectedApps("com.a,com.b")
        val other = open().get()
        assertEquals(listOf("quick_launch", "hid_summary"), keys(other))
        // The quick launch summary is filled asynchronously from the two packages in the saved
        // comma-separated string, hence the wait.
        Host.awaitUntil { fragment(other).findPreference<Preference>("quick_launch")!!.summary == "2 apps chosen" }
        assertEquals(QuickLaunchSettingsActivity::class.java.name, opens(other, "quick_launch"))
        assertEquals(HidSummarySettingsActivity::class.java.name, opens(other, "hid_summary"))
    }

    @Test
    fun switchIsWrittenOnPauseAndTheAppIsTold() {
        val app = Host.boot()
        val controller = open()
        // After a bare boot the status starts true, which the switch-off below must turn false.
        val status = UsageStatusManager.instance.getPermissionStatus()
        assertEquals(true, status.value)
        // Pausing with the switch as it was writes nothing.
        controller.pause()
        // getInt returns the -1 default only when the secure setting is absent, proving the
        // unchanged pause wrote nothing.
        assertEquals(-1, Settings.Secure.getInt(app.contentResolver, "is_adaptive_performance_enable", -1))

        controller.resume()
        val switch = fragment(controller.get()).findPreference<SwitchPreference>("adaptive_performance")!!
        // The click turns the checked switch off, yet the setting reads 0 only after pause, so the
        // write happens on pause and not on click.
        switch.performClick()
        assertFalse(switch.isChecked)
        controller.pause()
        assertEquals(0, Settings.Secure.getInt(app.contentResolver, "is_adaptive_performance_enable", -1))
        // The feature provider refreshed the process-wide status from the new setting.
        Host.awaitUntil { status.value == false }
    }

    /**
     * Where isSupported() gives way and the AI app holds no usage access, turning the switch on
     * shows the privacy dialog.
     */
    private fun askPrivacy(controller: ActivityController<AppForecastSettingsActivity>): SwitchPreference {
        val switch = fragment(controller.get()).findPreference<SwitchPreference>("adaptive_performance")!!
        assertFalse(switch.isChecked)
        switch.performClick()
        // Idling commits the dialog fragment so callers can find it by tag.
        shadowOf(Looper.getMainLooper()).idle()
        return switch
    }

    /**
     * Gives null when no fragment holds the tag, which the tests use to show that the dialog is
     * gone.
     */
    private fun privacyDialog(activity: AppForecastSettingsActivity) =
        activity.supportFragmentManager.findFragmentByTag(PrivacyDialog.getTag()) as PrivacyDialog?

    @Test
    @Config(shadows = [AdaptivePerformanceControllerTest.PredictingDevice::class])
    fun acceptingThePrivacyDialogKeepsTheSwitchOnAndAsksForUsageAccess() {
        // Under the PredictingDevice shadow the switch click ends at the privacy dialog. The
        // positive button removes the fragment, leaves the switch on and starts the usage-access
        // settings screen, read from the application shadow.
        val app = Host.boot()
        val controller = open()
        val switch = askPrivacy(controller)
        (privacyDialog(controller.get())!!.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(privacyDialog(controller.get()))
        assertTrue(switch.isChecked)
        assertEquals("android.settings.USAGE_ACCESS_SETTINGS", shadowOf(app).nextStartedActivity.action)
    }

    @Test
    @Config(shadows = [AdaptivePerformanceControllerTest.PredictingDevice::class])
    fun privacyDialogRecreatedByARotationCanBeDismissed() {
        Host.boot()
        val controller = open()
        askPrivacy(controller)
        // recreate() destroys and rebuilds the activity as a rotation would. The dialog must come
        // back through the fragment manager under the same tag, and cancelling the restored copy
        // must still remove it.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        privacyDialog(controller.get())!!.dialog!!.cancel()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(privacyDialog(controller.get()))
    }

    @Test
    fun menuClearsDataShowsLicencesAndAsksForHelp() {
        Host.boot()
        val activity = open().get()
        val menu = RoboMenu(activity)
        // Inflating into a RoboMenu lets items be found by id and selected directly; it must hold
        // exactly the three items used below.
        activity.onCreateOptionsMenu(menu)
        assertEquals(3, menu.size())

        CheckinPrefs.saveSelectedApps("com.a")
        activity.onOptionsItemSelected(menu.findItem(ViewIds.menuClearData))
        // Clearing runs asynchronously, so the test waits until the saved apps read back empty.
        Host.awaitUntil { CheckinPrefs.getSavedApps() == "" }

        activity.onOptionsItemSelected(menu.findItem(ViewIds.menuLicenses))
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.findFragmentByTag("LicensesDialogFragment") as LicensesDialog
        val web = dialog.dialog!!.findViewById<WebView>(ViewIds.licensesWebView)
        // The licences dialog loads the raw HTML through the android_res file URL, and the next
        // line checks that the same raw resource mentions Lottie.
        assertEquals("file:///android_res/raw/licenses.html", shadowOf(web).lastLoadedUrl)
        assertTrue(activity.resources.openRawResource(R.raw.licenses).reader().readText().contains("Lottie"))

        activity.onOptionsItemSelected(menu.findItem(ViewIds.menuHelp))
        val help: Intent = shadowOf(activity).nextStartedActivity
        // Help leaves as an implicit intent with the VIEW_HELP action and a topic extra, so it is
        // read from the started intent's action rather than a component.
        assertEquals("com.motorola.help.VIEW_HELP", help.action)
        assertEquals("help_url_performance", help.getStringExtra("topic"))
    }

    @Test
    fun notificationOpensThisScreenWhichCancelsIt() {
        val app = Host.boot()
        // The posted notification carries its title and text in the standard extras, and its
        // content intent targets this activity.
        AppForecastNotifier.showNotification()
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        val posted = manager.allNotifications.single()
        assertEquals("Adaptive performance paused", posted.extras.getString("android.title"))
        assertTrue(posted.extras.getString("android.text")!!.startsWith("The prediction engine"))
        val target = shadowOf(posted.contentIntent).savedIntent
        assertEquals(AppForecastSettingsActivity::class.java.name, target.component!!.className)

        // Opening the activity alone, without tapping the notification, is enough to cancel it.
        open()
        assertTrue(manager.allNotifications.isEmpty())
    }
}
