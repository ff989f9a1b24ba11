package host

import android.app.ActivityManager
import android.app.Application
import android.os.Environment
import android.os.Looper
import androidx.core.os.bundleOf
import motorola.core_services.misc.MotoExtendManager
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs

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

    // zRAM: the device's RAM and free storage, and the platform's ext_ram state for this app (the
    // offered sizes stay the same, as the app keeps the first answer for the life of its process).
    fun setUpExtRam(vararg state: Pair<String, Any?>, ramGb: Int = 8, freeGb: Int = 32) {
        val app = RuntimeEnvironment.getApplication()
        val memory = ActivityManager.MemoryInfo().apply { totalMem = ramGb * (1L shl 30) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setMemoryInfo(memory)
        val blocks = (freeGb * (1L shl 30) / ShadowStatFs.BLOCK_SIZE).toInt()
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks * 2 + 1, blocks, blocks)
        val ext = bundleOf("zram_wb_available_size" to "1024M, 2048M, 4096M", *state)
        MotoExtendManager.getInstance(app).setAppOptState("ext_ram", app.packageName, ext)
    }
}
