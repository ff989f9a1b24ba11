/*
 * Drives the quick launch feature end to end on a booted device holding four labelled apps. The
 * settings and chooser activities are clicked through, and each outcome is read three ways: as row
 * text from rows(), as the comma-joined package list in CheckinPrefs, and as the Bundle recorded
 * by MotoExtendManager under "quick_launch". device() prepares every test and settle() runs after
 * each one. The loader, the selection view model and the executors are shared by the whole
 * process, so one test's leftover work or posts would otherwise land in the next.
 */
package app.quicklaunch

import android.app.Application
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.concurrent.AppExecutors
import app.forecast.core.QuickLaunchManager
import app.launcher.AppListLoader
import app.prefs.CheckinPrefs
import com.motorola.appforecast.R
import com.motorola.appforecast.ui.activity.QuickLaunchChooseActivity
import com.motorola.appforecast.ui.activity.QuickLaunchSettingsActivity
import host.Host
import motorola.core_services.misc.MotoExtendManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.util.concurrent.ThreadPoolExecutor

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QuickLaunchTest {
    /**
     * The labels sort as Camera, Chrome, Maps, Notes, which is the chooser's name order that the
     * expected row lists follow; the saved lists hold the package names instead.
     */
    private val chrome = "com.android.chrome"
    private val maps = "com.example.maps"
    private val notes = "com.example.notes"
    private val camera = "com.example.camera"

    private fun device(): Application {
        val app = Host.boot("quick_launch")
        Host.enableQuickLaunch()
        mapOf(chrome to "Chrome", maps to "Maps", notes to "Notes", camera to "Camera")
            .forEach { (pkg, label) -> Host.installApp(pkg, label, false) }
        // The loader keeps its list for the process; this device's apps replace an earlier test's.
        AppListLoader.getInstance().requestLoadAllApps("test")
        return app
    }

    /**
     * Lets the app's background work end and its posts reach the main thread: the view models live
     * for the process, and a LiveData whose post the next test's fresh looper drops never updates.
     */
    @After
    fun settle() = repeat(2) {
        // get() blocks until this empty task has run on the io executor, so io work queued ahead
        // of it has been taken up before the checks below.
        AppExecutors.ioExecutor.submit {}.get()
        // Polls for up to 60 seconds until no background thread is busy; the cast relies on
        // backgroundExecutor being a ThreadPoolExecutor.
        Host.awaitUntil(60_000) { (AppExecutors.backgroundExecutor as ThreadPoolExecutor).activeCount == 0 }
        // Idling the main looper delivers the posts made by that work; the pass runs twice because
        // work that ends in the first pass may queue more io or main-thread work.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Lays the list out and gives the text of each row. */
    private fun rows(list: RecyclerView): List<String> {
        // Without the animator, removed rows vanish at once instead of staying as children while
        // they animate out, which would add stale text to the result.
        list.itemAnimator = null
        // Measuring and laying out at 1080 by 2000 pixels makes the RecyclerView bind its rows,
        // since nothing draws the activity; only laid-out children are counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 2000)
        // Each row gives its badge text when it has an R.id.text_badge view, and its title
        // otherwise.
        return (0 until list.childCount).map { list.getChildAt(it) }.map {
            (it.findViewById<TextView>(R.id.text_badge) ?: it.findViewById(R.id.text_title)).text.toString()
        }
    }

    @Test
    fun threeAppsChosenThroughTheScreensHideTheAddRowAndOneIsRemoved() {
        device()
        val controller = Robolectric.buildActivity(QuickLaunchSettingsActivity::class.java)
        val settings = controller.setup().get()
        val list = settings.findViewById<RecyclerView>(R.id.recycler_list)
        val prompt = settings.getString(R.string.string_next)
        val add = settings.getString(R.string.string_help)
        // With nothing saved, the list holds a single prompt row.
        Host.awaitUntil { rows(list) == listOf(prompt) }
        assertEquals(View.VISIBLE, settings.addButton!!.visibility)
        // The first pick starts from the add button; each later one clicks row n, which is the add
        // row once n apps are chosen.
        for (n in 0..2) {
            if (n == 0) settings.addButton!!.performClick() else list.getChildAt(n).performClick()
            // The chooser is built from the intent that settings started, and use closes it after
            // each pick.
            Robolectric.buildActivity(QuickLaunchChooseActivity::class.java, shadowOf(settings).nextStartedActivity).use {
                val choose = it.setup().get()
                val apps = choose.findViewById<RecyclerView>(R.id.recycler_list)
                // The chooser lists only apps not yet chosen, by name, and each pick takes the
                // first row, so for n = 1 it shows Chrome, Maps, Notes.
                Host.awaitUntil { rows(apps) == listOf("Camera", "Chrome", "Maps", "Notes").drop(n) }
                apps.getChildAt(0).performClick()
                assertTrue(choose.isFinishing)
            }
            // Settings shows the n + 1 chosen labels and one add row while fewer than three are
            // chosen: take(2 - n) gives one add row for n = 0 and 1 and none for n = 2.
            Host.awaitUntil { rows(list) == listOf("Camera", "Chrome", "Maps").take(n + 1) + listOf(add).take(2 - n) }
        }
        assertEquals(View.GONE, settings.addButton!!.visibility)
        // Saved in the order chosen.
        assertEquals("$camera,$chrome,$maps", CheckinPrefs.getSavedApps())

        // The trailing image of row 1 removes Chrome, and the add row comes back because fewer
        // than three apps remain.
        list.getChildAt(1).findViewById<View>(R.id.image_trailing).performClick()
        Host.awaitUntil { rows(list) == listOf("Camera", "Maps", add) }
        assertEquals("$camera,$maps", CheckinPrefs.getSavedApps())
        controller.close()
    }

    @Test
    fun chooserSortsByNameOrByUsageWithSuggestedAppsFirst() {
        val app = device()
        // The launcher suggests the app opened lately; the forecast predicted another.
        shadowOf(app.getSystemService(UsageStatsManager::class.java))
            .addEvent(notes, System.currentTimeMillis() - 60_000, UsageEvents.Event.ACTIVITY_RESUMED)
        // Maps is the predicted app and Notes the one resumed a minute ago, so both count as
        // suggested.
        CheckinPrefs.savePredictedApps(maps)
        Robolectric.buildActivity(QuickLaunchSettingsActivity::class.java).use { controller ->
            val settings = controller.setup().get()
            Host.awaitUntil { rows(settings.findViewById(R.id.recycler_list)) == listOf(settings.getString(R.string.string_next)) }
            settings.addButton!!.performClick()
            Robolectric.buildActivity(QuickLaunchChooseActivity::class.java, shadowOf(settings).nextStartedActivity).use {
                val choose = it.setup().get()
                val apps = choose.findViewById<RecyclerView>(R.id.recycler_list)
                Host.awaitUntil { rows(apps) == listOf("Camera", "Chrome", "Maps", "Notes") }
                // Selection 1 is the usage order: the two suggested apps, Maps then Notes, come
                // before Camera and Chrome.
                choose.findViewById<Spinner>(R.id.spinner_selector).setSelection(1)
                Host.awaitUntil { rows(apps) == listOf("Maps", "Notes", "Camera", "Chrome") }
            }
        }
    }

    @Test
    fun savedSelectionReachesThePlatformAsQuickLaunchRequest() {
        device()
        CheckinPrefs.saveSelectedApps("$chrome,$notes")
        val selection = AppSelectionViewModel.instance
        selection.requestLoadSelectedApps()
        Host.awaitUntil { selection.getSelectedAppsLiveData().value == listOf(chrome, notes) }
        QuickLaunchManager.instance.requestQuickLaunch(0)
        val requests = MotoExtendManager.getInstance(null).requests
        // The request is recorded asynchronously, so the list is polled for an entry keyed
        // "quick_launch"; its third element is the Bundle that was sent.
        Host.awaitUntil { requests.any { it.first == "quick_launch" } }
        val state = requests.first { it.first == "quick_launch" }.third
        // Only membership of Packages is checked, not its order.
        assertEquals(setOf(chrome, notes), state.getStringArray("Packages")!!.toSet())
        // Chrome starts with the library it loads; an app in no group goes alone.
        assertArrayEquals(arrayOf("com.google.android.trichromelibrary"), state.getStringArray(chrome))
        // Notes has a key of its own with no array, which is the form for an app started alone.
        assertTrue(state.containsKey(notes))
        assertNull(state.getStringArray(notes))
    }

    @Test
    fun removedOrDisabledPackageLeavesTheSelection() {
        val app = device()
        CheckinPrefs.saveSelectedApps("$chrome,$maps,$notes")
        val selection = AppSelectionViewModel.instance
        selection.requestLoadSelectedApps()
        Host.awaitUntil { selection.getSelectedAppsLiveData().value?.size == 3 }
        // The package leaves the package manager before the view model hears of it, so the view
        // model's check finds it gone.
        shadowOf(app.packageManager).removePackage(maps)
        selection.onPackageRemoved(maps)
        Host.awaitUntil { CheckinPrefs.getSavedApps() == "$chrome,$notes" }
        // Disabling keeps Notes installed, yet onPackageChanged is expected to drop it from the
        // saved list.
        app.packageManager.setApplicationEnabledSetting(notes, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0)
        selection.onPackageChanged(notes)
        Host.awaitUntil { CheckinPrefs.getSavedApps() == chrome }
        // The selection is posted before it is saved.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(chrome), selection.getSelectedAppsLiveData().value)
    }
}
