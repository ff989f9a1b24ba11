/*
 * Checks application start-up: booting with a set of abilities registers the app in Koin's
 * AppContextHolder and sets the enabled state of TGPAService. tgpaStateAfterBoot waits until the
 * component has left the default state, because the setting may land after boot returns, then
 * reads that state.
 */
package com.motorola.appforecast

import android.content.ComponentName
import android.content.pm.PackageManager
import app.core.AppContextHolder
import com.motorola.tassistent.tgpa.TGPAService
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class APApplicationTest {
    private fun tgpaStateAfterBoot(vararg abilities: String): Int {
        val app = Host.boot(*abilities)
        // Koin's global AppContextHolder must hold the very instance that boot returned.
        assertSame(app, GlobalContext.get().get<AppContextHolder>().context)
        val tgpa = ComponentName(app, TGPAService::class.java)
        Host.awaitUntil {
            app.packageManager.getComponentEnabledSetting(tgpa) != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
        }
        return app.packageManager.getComponentEnabledSetting(tgpa)
    }

    @Test
    fun enablesTgpaServiceWhenThePlatformHasTgpa() {
        // With "tgpa" among the abilities the service ends up enabled; the next test shows it
        // disabled when only "ext_ram" is given.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, tgpaStateAfterBoot("ext_ram", "tgpa"))
    }

    @Test
    fun disablesTgpaServiceWithoutTgpa() {
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, tgpaStateAfterBoot("ext_ram"))
    }
}
