/*
 * Application entry point that keeps a static Context for getAppContext, starts Koin with the
 * AppInitializer list, and sets TGPAService enabled or disabled in the background according to
 * AiFeatureChecker. mContext is first set in attachBaseContext and then replaced with the
 * application context in onCreate. Calling getAppContext before it is set throws, because mContext
 * is an uninitialized lateinit.
 */
package com.motorola.appforecast

import android.app.Application
import android.content.ComponentName
import android.content.Context
import com.motorola.tassistent.tgpa.TGPAService
import app.concurrent.AppExecutors
import app.feature.AiFeatureChecker
import app.logging.AppLogger
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import app.zram.AppSettings
import startup.AppInitializer

class APApplication : Application() {
    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        AppLogger.debug(TAG, "attachBaseContext")
        if (base != null) {
            mContext = base
        }
    }

    override fun onCreate() {
        super.onCreate()
        AppLogger.debug(TAG, "onCreate")
        initKoin()
        mContext = this.applicationContext
        // This runs only after mContext is assigned, because enableTgpaService builds its
        // ComponentName from mContext.
        AppExecutors.backgroundExecutor.execute { enableTgpaService() }
    }

    private fun initKoin() {
        startKoin {
            androidContext(this@APApplication)
            for (initializer: AppInitializer in listOf(AppInitializer)) {
                initializer.initialize()
            }
        }
    }

    companion object {
        private val TAG: String = APApplication::class.java.simpleName
        private lateinit var mContext: Context

        fun getAppContext(): Context = mContext

        private fun enableTgpaService() {
            AppSettings
                .setComponentEnabled(
                    ComponentName(
                        mContext,
                        TGPAService::class.java
                    ),
                    AiFeatureChecker.isTgpaEnabled()
                )
        }
    }
}
