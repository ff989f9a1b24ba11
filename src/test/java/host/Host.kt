package host

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.ProviderInfo
import android.os.Looper
import com.motorola.aiservices.IMotAIService
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.standin.AiServiceStandIn
import com.motorola.aiservices.standin.ModelProvider
import android.content.Context
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.SynchronousExecutor
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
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

    /**
     * Installs the AI service app: its package, the stand-in Service as the target of each bind
     * action it gives a binder for, the usage access it holds, and its model provider.
     */
    fun installAiServices() {
        val app = RuntimeEnvironment.getApplication()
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
