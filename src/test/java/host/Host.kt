package host

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import motorola.core_services.misc.MotoExtendManager
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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

    // check-in: WorkManager, which a device's startup provider initializes from the merged manifest
    /** Gives [context] a fresh WorkManager on an in-memory database that runs its work in place. */
    fun initWorkManager(context: Context) {
        val executor = SynchronousExecutor()
        val configuration = Configuration.Builder().setExecutor(executor).setTaskExecutor(executor).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(executor), true))
    }
}
