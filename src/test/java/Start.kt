import android.content.ComponentName
import android.content.pm.PackageManager
import app.core.AppContextHolder
import com.motorola.tassistent.tgpa.TGPAService
import host.Host
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/**
 * The program's start: the host boots the real APApplication under Robolectric, as the platform
 * would, and prints what it set up. Run with `mvn -q test -Dtest=Start`; `-Dabilities=a,b` sets the
 * platform's app-opt abilities (default `tgpa,ext_ram,focal_mode`).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class Start {
    @Test
    fun start() {
        val abilities = System.getProperty("abilities", "tgpa,ext_ram,focal_mode")
            .split(",").filter { it.isNotBlank() }
        val app = Host.boot(*abilities.toTypedArray())
        val holder = GlobalContext.get().get<AppContextHolder>()
        println("Application: ${app.javaClass.name}; platform abilities: $abilities")
        println("Koin holds the context: ${holder.context === app}")
        val tgpa = ComponentName(app, TGPAService::class.java)
        Host.awaitUntil {
            app.packageManager.getComponentEnabledSetting(tgpa) != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
        }
        val enabled = app.packageManager.getComponentEnabledSetting(tgpa) ==
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        println("TGPAService enabled: $enabled")
    }
}
