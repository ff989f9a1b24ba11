package host

import android.app.Application
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.content.pm.PackageInfo
import android.os.Looper
import android.os.Process
import com.motorola.launcher3.LauncherSettingsProvider
import motorola.core_services.misc.MotoExtendManager
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The host's part under Robolectric: what the platform does before and around the app. Tests and
 * the start that use it run with `@LazyApplication(LazyApplication.LazyLoad.ON)`, so the platform
 * is set up before the real Application boots.
 */
object Host {
    /** Sets up a platform with the given app-opt [abilities] and boots the real Application. */
    fun boot(vararg abilities: String): Application {
        stopKoin()
        MotoExtendManager.reset()
        MotoExtendManager.getInstance(null).setAppOptAbilities(abilities.toList())
        return RuntimeEnvironment.getApplication()
    }

    /** Runs the main looper until [done] holds, or fails after [timeoutMs]. */
    fun awaitUntil(timeoutMs: Long = 10_000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    // Quick launch
    /** Gives the device the RAM-disk feature that turns quick launch on, and the launcher's provider. */
    fun enableQuickLaunch() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature("com.motorola.appforecast.RAM_DISK", true)
        Robolectric.setupContentProvider(LauncherSettingsProvider::class.java, "com.motorola.launcher3.settings")
    }

    /** Installs the app [packageName], labelled [label], with a launcher activity. */
    fun installLauncherApp(packageName: String, label: String) {
        val app = RuntimeEnvironment.getApplication()
        val appInfo = ApplicationInfo().also { it.packageName = packageName; it.nonLocalizedLabel = label }
        val activity = ActivityInfo().also {
            it.packageName = packageName; it.name = "$packageName.MainActivity"; it.nonLocalizedLabel = label; it.applicationInfo = appInfo
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().also {
            it.packageName = packageName; it.applicationInfo = appInfo; it.activities = arrayOf(activity)
        })
        val internal = LauncherActivityInfoInternal(activity, IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle())
        val info = ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, app), ClassParameter.from(LauncherActivityInfoInternal::class.java, internal))
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(), info)
    }
}
