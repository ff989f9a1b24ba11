/*
 * Checks AppForecastService: which receivers it registers, what the prediction receiver sends to
 * the platform, and how package removal, screen events and loss of usage access update saved
 * state. start boots with fixed abilities, sets system features and the adaptive performance flag,
 * and runs a set-up step. It then records the receivers already present, starts the service and
 * drains the main looper. registered and tunes read the effects back. registered lists receivers
 * added since that baseline, and tunes lists the app_prediction request bundles held by the extend
 * manager.
 */
package com.motorola.appforecast

import android.app.AppOpsManager
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.core.os.bundleOf
import app.feature.AiFeatureChecker
import app.prefs.CheckinPrefs
import app.quicklaunch.UsageStatusManager
import com.motorola.appforecast.observer.AppUsageObserver
import com.motorola.appforecast.observer.ScreenOnOffReceiver
import com.motorola.mya.lib.engine.Status
import com.motorola.mya.lib.engine.prediction.AppPredictResponse
import com.motorola.mya.lib.engine.prediction.PEResponse
import com.motorola.mya.lib.engine.prediction.PredictedApp
import com.motorola.mya.lib.engine.prediction.PredictionType
import host.Host
import motorola.core_services.misc.MotoExtendManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppForecastServiceTest {
    private val app by lazy { RuntimeEnvironment.getApplication() }
    /**
     * Reads the current permission status value; the asserts treat true as adaptive performance
     * on.
     */
    private val apStatus get() = UsageStatusManager.instance.getPermissionStatus().value

    /**
     * The baseline taken in start, so registered reports only receivers the service added; it is
     * empty until start runs.
     */
    private var manifestReceivers = emptySet<String>()

    /**
     * Boots with adaptive performance [apOn] and the system [features], runs [setUp], and starts the
     * service as the platform does.
     */
    private fun start(apOn: Boolean, vararg features: String, setUp: () -> Unit = {}): ServiceController<AppForecastService> {
        Host.boot("app_prediction", "focal_mode")
        // Features are set after boot but before the service starts, so the service sees them at
        // start.
        features.forEach { shadowOf(app.packageManager).setSystemFeature(it, true) }
        if (apOn) AiFeatureChecker.enableAdaptivePerformance() else AiFeatureChecker.disableAdaptivePerformance()
        setUp()
        // The baseline is taken after setUp, so receivers registered during set-up are not counted
        // as the service's own.
        manifestReceivers = registered()
        val service = Host.startForecastService()
        // Idling the main looper runs the work the service posted while starting, before any
        // assert.
        shadowOf(Looper.getMainLooper()).idle()
        return service
    }

    /** The app's receivers registered at run time. */
    private fun registered() = shadowOf(app).registeredReceivers.map { it.broadcastReceiver.javaClass.name }
        .filter { it.startsWith("com.motorola.appforecast") }.map { it.substringAfterLast('.') }.toSet() - manifestReceivers

    /**
     * Each request is a triple; only those whose first value is "app_prediction" are kept, and
     * their third value, the tuning bundle, is returned.
     */
    private fun tunes() = MotoExtendManager.getInstance(null).requests.filter { it.first == "app_prediction" }.map { it.third }

    /** Broadcasts a prediction as the installed app [sender] does, by default the prediction engine. */
    private fun sendPrediction(status: Status, requestId: String, vararg apps: Pair<String, Double>, sender: String = "com.motorola.moto") {
        // The predictions are wrapped twice: in a bundle under extra_predictions, then in a
        // PEResponse carried on the intent under that same key.
        val data = bundleOf("extra_predictions" to AppPredictResponse(ArrayList(apps.map { PredictedApp(it.first, it.second) })))
        // Sending through the sender's package context lets a test choose which installed app the
        // broadcast comes from.
        app.createPackageContext(sender, 0).sendBroadcast(Intent("com.motorola.mya.prediction.engine.PREDICTION_CHANGE")
            .putExtra("extra_predictions", PEResponse(PredictionType.APP_USAGE, requestId, status, data)))
        // Idling runs the receiver before the test reads tunes.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun startWithApOnRegistersTheObserversAndDestroyUnregistersThem() {
        val service = start(apOn = true)
        assertEquals(true, apStatus)
        // With adaptive performance on, PredictionReceiver is added to the two receivers that the
        // off case also registers.
        assertEquals(setOf("PredictionReceiver", "PackageChangedReceiver", "LanguageReceiver"), registered())
        // isSupported() holds, so enabling prediction is skipped and the platform hears nothing.
        assertTrue(tunes().isEmpty())
        // Destroying the service must unregister every receiver it added, leaving the set empty.
        service.destroy()
        assertEquals(emptySet<String>(), registered())
    }

    @Test
    fun startWithApOffAndTheAiServiceLeavesThePlatformAlone() {
        start(apOn = false, "com.motorola.aiservices.maya")
        assertEquals(false, apStatus)
        assertEquals(setOf("PackageChangedReceiver", "LanguageReceiver"), registered())
        // disableService refuses while isSupported() holds.
        assertTrue(tunes().isEmpty())
    }

    @Test
    fun predictionReceiverTunesTheEligibleAppsAndCountsTheOtherCodes() {
        start(apOn = true)
        Host.installContextEngine()
        Host.installApps("com.example.mail", "com.example.maps")
        // Another app, without the engine's permission, is not heard.
        sendPrediction(Status(0, 0), "1233", "com.example.maps" to 90.0, sender = "com.example.mail")
        assertTrue(tunes().isEmpty())
        // Traced: mail 60.7 becomes 60 and maps 19.3 becomes 19, cut to whole numbers, while the
        // app that is not installed is dropped and the order is kept.
        sendPrediction(Status(0, 0), "1234", "com.example.mail" to 60.7, "com.example.gone" to 20.0, "com.example.maps" to 19.3)
        val tune = tunes().single()
        assertEquals(listOf("com.example.mail", "com.example.maps"), tune.getStringArray("Packages")!!.toList())
        assertEquals(listOf(60, 19), tune.getIntArray("Scores")!!.toList())
        // The request id "1234" comes back as the TimeStamp long.
        assertEquals(1234L, tune.getLong("TimeStamp"))

        // These three replies send no further tuning, so tunes stays at one. Across them the two
        // counters are expected to total 1 and 2, and the repeated Status(1, 110) is sent twice.
        sendPrediction(Status(0, 109), "1235")
        sendPrediction(Status(1, 110), "1236")
        sendPrediction(Status(1, 110), "1237")
        assertEquals(1, CheckinPrefs.getSameCount())
        assertEquals(2, CheckinPrefs.getAccCount70())
        assertEquals(1, tunes().size)
    }

    @Test
    fun predictionReceiverFallsBackToTheMostFrequentApps() {
        start(apOn = true)
        Host.installContextEngine()
        Host.installApps("com.example.mail", "com.example.maps", "com.example.news")
        Host.installApps("com.example.home", home = true)
        // Traced: the home app and the uninstalled app are left out, which leaves mail 7, maps 3
        // and news 2. Only the top two by score are kept, and they get the fixed scores 100 and 90
        // in place of their own.
        sendPrediction(
            Status(1, 107), "99", "com.example.news" to 2.0, "com.example.maps" to 3.0, "com.example.home" to 9.0,
            "com.example.gone" to 8.0, "com.example.mail" to 7.0,
        )
        val tune = tunes().single()
        assertEquals(listOf("com.example.mail", "com.example.maps"), tune.getStringArray("Packages")!!.toList())
        assertEquals(listOf(100, 90), tune.getIntArray("Scores")!!.toList())
    }

    @Test
    fun packageChangedReceiverDropsARemovedAppFromTheSelection() {
        // The RAM_DISK feature is on and the selection is saved as a comma-separated list before
        // the service starts.
        start(apOn = true, "com.motorola.appforecast.RAM_DISK") {
            CheckinPrefs.saveSelectedApps("com.example.mail,com.example.maps")
        }
        // The test waits for the package-removed receiver to be registered, since that
        // registration can come after start returns.
        Host.awaitUntil { shadowOf(app).registeredReceivers.any { it.intentFilter.hasAction(Intent.ACTION_PACKAGE_REMOVED) } }
        val removed = Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.mail")).putExtra(Intent.EXTRA_UID, 10123)
        app.sendBroadcast(removed)
        // Dropping mail leaves the single name, with no trailing comma.
        Host.awaitUntil { CheckinPrefs.getSavedApps() == "com.example.maps" }
    }

    @Test
    fun screenOffRecordsTheRunAndScreenOnTheForegroundHour() {
        val service = start(apOn = true).get()
        // As the service registers it when isSupported() does not hold.
        service.lifecycle.addObserver(ScreenOnOffReceiver())
        // Screen off is expected to store a last run time above 0 at index 0, and screen on a
        // foreground time.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        Host.awaitUntil { CheckinPrefs.getLastRunTime(0) > 0 }
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_ON))
        Host.awaitUntil { CheckinPrefs.getLastForegroundTime(0) > 0 }
    }

    @Test
    fun losingUsageAccessTurnsAdaptivePerformanceOffAndNotifies() {
        val service = start(apOn = true).get()
        Host.installContextEngine()
        // The flag is set first, so seeing it false later shows the observer ran.
        CheckinPrefs.usageChecked = true
        // As the service registers it when isSupported() does not hold.
        service.lifecycle.addObserver(AppUsageObserver())
        // The uid belongs to the engine package that installContextEngine set up.
        val uid = app.packageManager.getApplicationInfo("com.motorola.moto", 0).uid
        // Setting the usage-stats op to MODE_IGNORED withdraws usage access. The observer is then
        // expected to turn adaptive performance off, reset the flag and post exactly one
        // notification.
        app.getSystemService(AppOpsManager::class.java)
            .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, uid, "com.motorola.moto", AppOpsManager.MODE_IGNORED)
        Host.awaitUntil { apStatus == false }
        assertFalse(CheckinPrefs.usageChecked)
        assertFalse(AiFeatureChecker.isAdaptivePerformanceEnabled())
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }
}
