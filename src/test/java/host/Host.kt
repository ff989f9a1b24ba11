package host

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.os.Looper
import com.motorola.aiservices.IMotAIService
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.standin.AiServiceStandIn
import com.motorola.aiservices.standin.ModelProvider
import com.motorola.appforecast.AppForecastService
import com.motorola.moto.standin.ContextEngineStandIn
import android.content.Context
import androidx.startup.InitializationProvider
import androidx.core.content.FileProvider
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import android.app.ActivityManager
import android.os.Environment
import androidx.core.os.bundleOf
import android.content.pm.ActivityInfo
import android.content.pm.IncrementalStatesInfo
import android.content.pm.LauncherActivityInfo
import android.content.pm.LauncherActivityInfoInternal
import android.content.pm.LauncherApps
import android.os.Process
import com.motorola.launcher3.LauncherSettingsProvider
import motorola.core_services.misc.MotoExtendManager
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.android.controller.ServiceController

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
        val app = RuntimeEnvironment.getApplication()
        // The system creates the app's providers at its start; the startup one initializes WorkManager.
        Robolectric.buildContentProvider(InitializationProvider::class.java).create(app.packageName + ".androidx-startup")
        return app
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

    /**
     * Installs the AI service app: its package, the stand-in Service as the target of each bind
     * action it gives a binder for, the usage access it holds, and its model provider, which lists
     * every model but the [notInstalled] ones.
     */
    fun installAiServices(vararg notInstalled: UseCase) {
        val app = RuntimeEnvironment.getApplication()
        ModelProvider.notInstalled.apply { clear(); addAll(notInstalled) }
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply { packageName = AI_SERVICES; versionName = "1.1.79.2" })
        val component = ComponentName(AI_SERVICES, AiServiceStandIn::class.java.name)
        packages.addServiceIfNotPresent(component)
        val service = Robolectric.buildService(AiServiceStandIn::class.java).create().get()
        for (action in UseCase.values().map { it.intent } + IMotAIService::class.java.name) {
            val binder = service.onBind(Intent(action)) ?: continue
            packages.addIntentFilterForService(component, IntentFilter(action))
            // The Messenger models bind by package, the AIDL one by the resolved component.
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent(action).setPackage(AI_SERVICES), component, binder)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent(action).setComponent(component), component, binder)
        }
        shadowOf(app).grantPermissions(Manifest.permission.PACKAGE_USAGE_STATS)
        Robolectric.buildContentProvider(ModelProvider::class.java)
            .create(ProviderInfo().apply { authority = "com.motorola.aiservices.provider"; packageName = AI_SERVICES })
    }

    /** Makes binding [action] fail, as when the system finds no service to bind. */
    fun refuseBind(action: String) = shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(action)

    private const val AI_SERVICES = "com.motorola.aiservices"

    // check-in: WorkManager, which a device's startup provider initializes from the merged manifest
    /** Gives [context] a fresh WorkManager on an in-memory database that runs its work in place. */
    fun initWorkManager(context: Context) {
        val executor = SynchronousExecutor()
        val configuration = Configuration.Builder().setExecutor(executor).setTaskExecutor(executor).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(context, configuration, WorkManagerTaskExecutor(executor), true))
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

    // Focal
    /** Installs [pkg] with one launcher activity labelled [label], as a system app if [system]. */
    fun installApp(pkg: String, label: String, system: Boolean) {
        val app = RuntimeEnvironment.getApplication()
        val appInfo = ApplicationInfo().apply {
            packageName = pkg; nonLocalizedLabel = label; flags = if (system) ApplicationInfo.FLAG_SYSTEM else 0
        }
        val activity = ActivityInfo().apply {
            packageName = pkg; name = "$pkg.Main"; nonLocalizedLabel = label; applicationInfo = appInfo
        }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = pkg; applicationInfo = appInfo; activities = arrayOf(activity)
        })
        val internal = LauncherActivityInfoInternal(activity, IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle())
        val launcherInfo = ReflectionHelpers.callConstructor(LauncherActivityInfo::class.java,
            ClassParameter.from(Context::class.java, app), ClassParameter.from(LauncherActivityInfoInternal::class.java, internal))
        shadowOf(app.getSystemService(LauncherApps::class.java)).addActivity(Process.myUserHandle(), launcherInfo)
    }

    // Background service and prediction
    /** Installs the older engine app, with the stand-in engine as the target of its bind action. */
    fun installContextEngine() {
        val app = RuntimeEnvironment.getApplication()
        val packages = shadowOf(app.packageManager)
        packages.installPackage(PackageInfo().apply {
            packageName = ENGINE
            // The engine holds the signature permission the app's PredictionReceiver asks of a sender.
            requestedPermissions = arrayOf("com.motorola.appforecast.permission.PREDICTION_CHANGE")
            requestedPermissionsFlags = intArrayOf(PackageInfo.REQUESTED_PERMISSION_GRANTED)
        })
        val component = ComponentName(ENGINE, ContextEngineStandIn::class.java.name)
        packages.addServiceIfNotPresent(component)
        val bind = Intent("com.motorola.mya.engine.action.BIND_CONTEXT_ENGINE").setPackage(ENGINE)
        packages.addIntentFilterForService(component, IntentFilter(bind.action))
        val service = Robolectric.buildService(ContextEngineStandIn::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind))
    }

    /** Installs enabled apps with a launcher activity; a [home] app is also a home screen. */
    fun installApps(vararg packageNames: String, home: Boolean = false) {
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        for (name in packageNames) {
            packages.installPackage(PackageInfo().apply { packageName = name; applicationInfo = ApplicationInfo().apply { packageName = name } })
            val activity = ComponentName(name, "$name.Main")
            packages.addActivityIfNotPresent(activity)
            packages.addIntentFilterForActivity(activity, IntentFilter(Intent.ACTION_MAIN).apply {
                addCategory(Intent.CATEGORY_LAUNCHER)
                if (home) addCategory(Intent.CATEGORY_HOME)
            })
        }
    }

    /** Starts AppForecastService as the platform does: created, then bound. */
    fun startForecastService(): ServiceController<AppForecastService> =
        Robolectric.buildService(AppForecastService::class.java).create().bind()

    private const val ENGINE = "com.motorola.moto"

    // SDK models: the files an app shares through its FileProvider
    /** Forgets the FileProvider roots kept for the process, as a new process would: each test's app has its own folders. */
    fun resetFileProviders() {
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    // Quick launch
    /** Gives the device the RAM-disk feature that turns quick launch on, and the launcher's provider. */
    fun enableQuickLaunch() {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).setSystemFeature("com.motorola.appforecast.RAM_DISK", true)
        Robolectric.setupContentProvider(LauncherSettingsProvider::class.java, "com.motorola.launcher3.settings")
    }
}
