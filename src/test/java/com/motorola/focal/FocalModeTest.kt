/*
 * Drives focal mode through three entry points. The app list screen stores unfrozen packages in
 * FreezeUtil, the quick-settings tile toggles and pushes the feature flag, and applyFocalMode
 * writes the platform's focal_mode state and enables the tile component. Rows are read by binding
 * each RecyclerView child, and a checked row means frozen. FreezeUtil.unFreezedApps holds the
 * unchecked packages as a comma-separated string in tap order. Pausing the screen pushes Enable
 * and ProtectedPkgs, which focalState() reads back from the platform.
 */
package com.motorola.focal

import android.content.ComponentName
import android.content.pm.PackageManager
import android.service.quicksettings.Tile
import app.freeze.FreezeUtil
import app.launcher.AppListLoader
import app.ui.bindings.RowBinding
import com.motorola.focal.applist.ui.activity.AppListActivity
import com.motorola.focal.service.FreezeTileService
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // launcher labels are measured with real glyphs
class FocalModeTest {
    /** Boots; FreezeUtil outlives a test here, so it forgets its last push as a new process would. */
    private fun boot(vararg abilities: String) = Host.boot(*abilities).also {
        // The null receiver works because the field is static, and isAccessible lets the test
        // write it whatever its visibility.
        FreezeUtil::class.java.getDeclaredField("lastApps").apply { isAccessible = true }.set(null, "null")
    }

    /** What the platform holds as this app's focal state. */
    private fun focalState() = MotoExtendManager.getInstance(null).getAppOptState("focal_mode", "com.motorola.appforecast")

    /**
     * Installs two apps and a system app, then opens the focal list on the installed apps; the
     * [uninstalled] apps go after the loader has listed them.
     */
    private fun openList(vararg uninstalled: String): ActivityController<AppListActivity> {
        // The third argument marks a system app. Only Settings is one, so the default filter shows
        // two rows and the system filter shows one.
        Host.installApp("com.a", "Alpha", false)
        Host.installApp("com.ab", "Beta", false)
        Host.installApp("com.sys", "Settings", true)
        // The loader lives as long as the process; a new process would list just these apps.
        val loader = AppListLoader.getInstance()
        loader.requestLoadAllApps("test")
        // The wait compares sets, so the loader's order does not matter here.
        Host.awaitUntil { loader.getAppsLiveData().value?.map { it.packageName }?.toSet() == setOf("com.a", "com.ab", "com.sys") }
        // The packages go after the loader listed them, so the screen must drop them itself; the
        // row wait expects one row fewer per removed package.
        uninstalled.forEach { shadowOf(RuntimeEnvironment.getApplication().packageManager).removePackage(it) }
        return Robolectric.buildActivity(AppListActivity::class.java).setup().also { controller ->
            Host.awaitUntil { controller.get().rows().size == 2 - uninstalled.size }
        }
    }

    /**
     * childCount covers only the laid-out children; these lists are short enough for every row to
     * be laid out.
     */
    private fun AppListActivity.rows() = (0 until mViewBind.recyclerView.childCount)
        .map { RowBinding.bind(mViewBind.recyclerView.getChildAt(it)) }

    /** Labels of the rows shown checked, that is frozen. */
    private fun AppListActivity.frozen() = rows().filter { it.checkBox.isChecked }.map { it.title.text.toString() }

    /**
     * Clicks the first row whose title matches, and throws NoSuchElementException when none does.
     */
    private fun AppListActivity.tap(label: String) = rows().first { it.title.text == label }.rootView.performClick()

    @Test
    fun rowTapsSaveTheUnfrozenAppsAndPauseTellsThePlatform() {
        boot("focal_mode")
        val controller = openList()
        val screen = controller.get()
        // Every installed user app starts frozen, and the fab turns the feature on.
        assertEquals(listOf("Alpha", "Beta"), screen.frozen())
        screen.mViewBind.fab.performClick()
        assertTrue(FreezeUtil.isFeatureEnabled)
        // Tapping Beta then Alpha gives "com.ab,com.a". Tapping Alpha again removes just that
        // entry, leaving "com.ab" intact although it starts with "com.a".
        screen.tap("Beta")
        screen.tap("Alpha")
        assertEquals("com.ab,com.a", FreezeUtil.unFreezedApps)
        screen.tap("Alpha")
        assertEquals("com.ab", FreezeUtil.unFreezedApps)
        // With an app unfrozen, the select-all box is unchecked; pause then pushes Enable and the
        // single protected package.
        assertFalse(screen.mViewBind.checkBox.isChecked)
        controller.pause()
        assertTrue(focalState()!!.getBoolean("Enable"))
        assertEquals(arrayListOf("com.ab"), focalState()!!.getStringArrayList("ProtectedPkgs"))
        controller.stop().destroy()
        // Back on the screen, "com.a" is not taken for a part of the saved "com.ab".
        val again = openList().get()
        Host.awaitUntil { again.frozen() == listOf("Alpha") }
    }

    @Test
    fun anAppUninstalledSinceTheLoadIsLeftOut() {
        boot("focal_mode")
        // com.ab is removed after loading, leaving only Alpha, still frozen.
        assertEquals(listOf("Alpha"), openList("com.ab").get().frozen())
    }

    @Test
    fun selectAllFreezesOrFreesEveryShownApp() {
        boot("focal_mode")
        val screen = openList().get()
        assertTrue(screen.mViewBind.checkBox.isChecked)
        // A checked box means every shown app is frozen. Clicking it unfreezes them in list order,
        // "com.a,com.ab", and clicking again empties the string.
        screen.mViewBind.checkBox.performClick()
        assertEquals("com.a,com.ab", FreezeUtil.unFreezedApps)
        Host.awaitUntil { screen.frozen().isEmpty() }
        screen.mViewBind.checkBox.performClick()
        assertEquals("", FreezeUtil.unFreezedApps)
        Host.awaitUntil { screen.frozen().size == 2 }
    }

    @Test
    fun filterShowsSystemAppsWhoseRowsDriveTheHeader() {
        boot("focal_mode")
        val screen = openList().get()
        // Position 1 is the system filter, which shows only Settings, and that row alone then
        // drives the header box. Back at position 0, the two frozen user apps check the box again.
        screen.mViewBind.spinner.setSelection(1)
        Host.awaitUntil { screen.rows().map { it.title.text.toString() } == listOf("Settings") }
        assertTrue(screen.mViewBind.checkBox.isChecked)
        screen.tap("Settings")
        assertEquals("com.sys", FreezeUtil.unFreezedApps)
        assertFalse(screen.mViewBind.checkBox.isChecked)
        screen.mViewBind.spinner.setSelection(0)
        Host.awaitUntil { screen.rows().size == 2 }
        assertTrue(screen.mViewBind.checkBox.isChecked)
    }

    @Test
    fun tileShowsTheFlagAndAClickTogglesAndPushesIt() {
        boot("focal_mode")
        val service = Robolectric.buildService(FreezeTileService::class.java).create().get()
        // The tile starts inactive and the pushed Enable starts false; each onClick flips the tile
        // state, isFeatureEnabled and the pushed flag together.
        service.onStartListening()
        assertEquals(Tile.STATE_INACTIVE, service.qsTile.state)
        assertFalse(focalState()!!.getBoolean("Enable"))
        service.onClick()
        assertEquals(Tile.STATE_ACTIVE, service.qsTile.state)
        assertTrue(FreezeUtil.isFeatureEnabled)
        assertTrue(focalState()!!.getBoolean("Enable"))
        service.onClick()
        assertEquals(Tile.STATE_INACTIVE, service.qsTile.state)
        assertFalse(focalState()!!.getBoolean("Enable"))
    }

    @Test
    fun tileFollowsThePublishedStateWhileListeningAndCatchesUpWhenListeningAgain() {
        boot("focal_mode")
        val service = Robolectric.buildService(FreezeTileService::class.java).create().get()
        service.onStartListening()
        service.onStopListening()
        // Turned on from the screen while the panel is closed.
        FreezeUtil.toggleFeatureStatus("test")
        FreezeUtil.state.liveData.value = true
        assertEquals(Tile.STATE_INACTIVE, service.qsTile.state)
        // While not listening, the tile ignores the state change. onStartListening catches up, and
        // from then on LiveData changes reach the tile directly.
        service.onStartListening()
        assertEquals(Tile.STATE_ACTIVE, service.qsTile.state)
        FreezeUtil.toggleFeatureStatus("test")
        FreezeUtil.state.liveData.value = false
        assertEquals(Tile.STATE_INACTIVE, service.qsTile.state)
        service.onStopListening()
    }

    @Test
    fun applyFocalModePushesOnceAndEnablesTheTileWithTheAbility() {
        val app = boot("focal_mode")
        // The second call must not push again, so the request log holds one focal_mode entry; the
        // feature is still off, so Enable is false.
        FreezeUtil.applyFocalMode()
        FreezeUtil.applyFocalMode()
        assertEquals(1, MotoExtendManager.getInstance(null).requests.count { it.first == "focal_mode" })
        assertFalse(focalState()!!.getBoolean("Enable"))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            app.packageManager.getComponentEnabledSetting(ComponentName(app, FreezeTileService::class.java)))
    }

    @Test
    fun applyFocalModeWithoutTheAbilityLeavesTheTileOff() {
        val app = boot("ext_ram")
        // Without the focal_mode ability nothing is pushed, so no state exists and the tile
        // component stays at its default setting.
        FreezeUtil.applyFocalMode()
        assertNull(focalState())
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT,
            app.packageManager.getComponentEnabledSetting(ComponentName(app, FreezeTileService::class.java)))
    }
}
