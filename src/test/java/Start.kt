/*
 * Runs one scripted pass over the app and prints what each stage left behind. It boots with the
 * chosen abilities, checks that Koin's context holder holds that same Application, waits until the
 * TGPA component's enabled state has been set, and briefly creates and binds the service if it is
 * on. Before the forecast service starts, it snapshots the registered receivers and the platform
 * requests, so the lists printed afterwards hold only what that start added. The main looper is
 * drained in short bursts after each asynchronous step, so posted work has run before anything is
 * read.
 */
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.core.AppContextHolder
import com.motorola.tassistent.tgpa.TGPAService
import host.Host
import motorola.core_services.misc.MotoExtendManager
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/**
 * The program's start: the host boots the real APApplication under Robolectric, as the platform
 * would, prints what it set up, opens a screen, prints its texts and writes a screenshot under
 * target/. Run with `mvn -B -q test -Dtest=Start`. `-Dabilities=a,b` sets the platform's app-opt
 * abilities (default `tgpa,ext_ram,focal_mode`); `-Dzram=on|off` the memory extension's state (8 GB
 * RAM, 2 GB extension, smart size offered); `-Dquicklaunch=false` leaves out the RAM-disk feature
 * that turns quick launch on; `-Dapps=pkg,pkg` installs launchable apps; `-Dactivity=<class>` names
 * the screen to open (default: the main settings screen, AppForecastSettingsActivity).
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {
    @Test
    fun start() {
        // An empty property such as -Dabilities= splits into one blank element, which the filter
        // drops, so the boot gets no abilities.
        val abilities = System.getProperty("abilities", "tgpa,ext_ram,focal_mode")
            .split(",").filter { it.isNotBlank() }
        val app = Host.boot(*abilities.toTypedArray())
        val zramOn = System.getProperty("zram", "on") == "on"
        // Without ext_ram in the abilities the memory-extension state is not set up, and -Dzram
        // then has no effect.
        if ("ext_ram" in abilities) Host.setUpExtRam("zram_wb_enabled" to zramOn, "zram_wb_size" to "2048M", "ai_size_supported" to true)
        val holder = GlobalContext.get().get<AppContextHolder>()
        println("Application: ${app.javaClass.name}; platform abilities: $abilities")
        // An identity check: it prints true only when the Koin single wraps the very Application
        // object that was booted.
        println("Koin holds the context: ${holder.context === app}")
        val tgpa = ComponentName(app, TGPAService::class.java)
        // While the state is still DEFAULT the app has not yet decided on the component, so
        // reading it at once could report the default instead.
        Host.awaitUntil {
            app.packageManager.getComponentEnabledSetting(tgpa) != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
        }
        // Any other settled state, DISABLED included, prints false and skips the bind.
        val enabled = app.packageManager.getComponentEnabledSetting(tgpa) ==
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        println("TGPAService enabled: $enabled")
        if (enabled) {
            // create() runs onCreate, which initializes the manager and registers the thermal
            // listener and battery receiver; the destroy() below undoes all three.
            val service = Robolectric.buildService(TGPAService::class.java, Intent().setComponent(tgpa)).create()
            println("TGPAService bind returns: ${service.get().onBind(Intent().setComponent(tgpa)).interfaceDescriptor}")
            service.destroy()
        }
        if (System.getProperty("quicklaunch", "true").toBoolean()) Host.enableQuickLaunch()
        val apps = System.getProperty("apps", "").split(",").filter { it.isNotBlank() }
        // Each package's label is its last dot segment with a capital first letter, so
        // com.example.mail is listed as Mail.
        apps.forEach { Host.installApp(it, it.substringAfterLast('.').replaceFirstChar(Char::uppercase), false) }
        println("Quick launch: ${app.packageManager.hasSystemFeature("com.motorola.appforecast.RAM_DISK")}; launcher apps: $apps")

        Host.installAiServices()
        Host.installContextEngine()
        // Both snapshots are taken just before the start, so the diffs below show only what the
        // forecast service itself added.
        val before = shadowOf(app).registeredReceivers.toList()
        val sentBefore = MotoExtendManager.getInstance(null).requests.size
        Host.startForecastService()
        // Twenty rounds of idling with 25 ms sleeps give about half a second for background work
        // to post back to the main thread and for those posts to run.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        println("AppForecastService started; it registered:")
        for (wrapper in shadowOf(app).registeredReceivers - before.toSet()) {
            // A filter can hold several actions, and they are read one by one by index.
            val actions = (0 until wrapper.intentFilter.countActions()).map { wrapper.intentFilter.getAction(it) }
            println("  ${wrapper.broadcastReceiver.javaClass.name.substringAfterLast('.')} for $actions")
        }
        println("Sent to the platform:")
        // Each request is a triple of ability, package name and state bundle, and drop skips those
        // sent before the service started.
        for ((ability, packageName, state) in MotoExtendManager.getInstance(null).requests.drop(sentBefore)) {
            // Keys are sorted so the output is stable, and arrays are turned into lists so their
            // contents print rather than their identity.
            val values = state.keySet().sorted().map { key ->
                "$key=" + state.get(key).let { if (it is Array<*>) it.toList() else if (it is IntArray) it.toList() else it }
            }
            println("  $ability '$packageName': $values")
        }

        val name = System.getProperty("activity", "com.motorola.appforecast.ui.activity.AppForecastSettingsActivity")
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>).setup().get()
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(25) }
        val root = activity.window.decorView
        println("Screen ${activity.javaClass.simpleName}:")
        printTexts(root)
        // Bitmap.createBitmap rejects a zero width or height, so an unmeasured root still gets a 1
        // by 1 bitmap.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The relative path resolves against the working directory, which is the project root
        // under Maven.
        val file = File("target/screenshot-${activity.javaClass.simpleName}.png")
        // PNG is lossless, so the quality of 100 has no effect on the output.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath}")
    }

    private fun printTexts(view: View) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
