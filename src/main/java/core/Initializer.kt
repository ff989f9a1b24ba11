package core

import com.motorola.appforecast.APApplication
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import startup.AppInitializer

/** Starts Koin with the app's module if nothing has started it yet in this process. */
object Initializer {
    @Synchronized
    fun ensureInitialized() {
        if (GlobalContext.getOrNull() != null) return
        startKoin {
            androidContext(APApplication.getAppContext())
            AppInitializer.initialize()
        }
    }
}
