package startup

import app.core.AppContextHolder
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module

/** Loads the app's Koin module; runs inside startKoin, after the Android context is set. */
object AppInitializer {
    fun initialize() {
        loadKoinModules(module { single { AppContextHolder(androidContext()) } })
    }
}
