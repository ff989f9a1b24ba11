/*
 * Drives PredictionManager and AdaptivePerformanceController end to end on a shadowed device. It
 * seeds usage history, waits for the prediction subscription, turns adaptive performance on, then
 * fires two requests 2 seconds apart and checks the debounce. Only one tuning request must reach
 * the platform, at the later due time, listing the installed apps with their scores.
 */
package app.forecast.core

import android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED
import android.app.usage.UsageStatsManager
import android.os.Looper
import app.feature.AiFeatureChecker
import app.quicklaunch.UsageStatusManager
import app.usage.prediction.PredictionManager
import app.usage.prediction.SubscribeCallback
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus
import host.Host
import motorola.core_services.misc.MotoExtendManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/**
 * On a device where isSupported() gives way (it is hard-wired true in the app), so that
 * PredictionManager's requests reach the AI service's app-usage model.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [AdaptivePerformanceControllerTest.PredictingDevice::class])
class AdaptivePerformanceControllerTest {
    @Implements(AiFeatureChecker::class)
    class PredictingDevice {
        @Implementation
        fun isSupported() = false
    }

    @Test
    fun debouncedRequestTunesThePlatformWithTheEligibleAppsOfThePrediction() {
        val app = Host.boot("app_prediction")
        shadowOf(app.packageManager).setSystemFeature("com.motorola.aiservices.maya", true)
        Host.installAiServices()
        Host.installApps("com.example.mail", "com.example.maps")
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        // One day in milliseconds, 86,400,000.
        val day = 24 * 3_600_000L
        val now = System.currentTimeMillis()
        // Mail is resumed twice, maps once and gone once; gone is never installed, and the
        // expected package list leaves it out. The expected scores 50 and 25 equal mail's 2 and
        // maps' 1 out of all 4 events, as percentages.
        for ((name, daysAgo) in listOf("com.example.mail" to 1, "com.example.mail" to 2, "com.example.maps" to 3, "com.example.gone" to 4)) {
            usage.addEvent(name, now - daysAgo * day, ACTIVITY_RESUMED)
        }
        var subscribed: AppUsageStatus? = null
        PredictionManager.enablePrediction(app, object : SubscribeCallback() {
            override fun onSubscribe(appUsageStatus: AppUsageStatus, permissions: HashMap<String, Int>?) {
                subscribed = appUsageStatus
            }
        })
        // Adaptive performance is only turned on once the subscription has called back with a
        // status.
        Host.awaitUntil { subscribed != null }
        AiFeatureChecker.enableAdaptivePerformance()
        // The setting is changed first, then the status manager is told to reread it, and idling
        // runs whatever that posted.
        UsageStatusManager.instance.updateApStatus()
        shadowOf(Looper.getMainLooper()).idle()

        val controller = AdaptivePerformanceController.getOrCreate(app)
        // Keeps only the platform requests sent for app_prediction and returns their state
        // bundles.
        val tunes = { MotoExtendManager.getInstance(null).requests.filter { it.first == "app_prediction" }.map { it.third } }
        val settle = { repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) } }
        // Each request pushes the fetch back to 3.5 s after it.
        controller.requestPrediction()
        // First request at t=0 makes the fetch due at 3.5 s; the second at t=2 s moves it to 5.5
        // s.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000))
        controller.requestPrediction()
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000))
        // At t=4 s the first request's old due time has passed, so the settle gives any early
        // fetch a chance to run before the count is checked.
        settle()
        assertEquals(0, tunes().size)
        // This brings the clock to 5.5 s, the second request's due time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        // The tune is awaited rather than asserted at once, because it can arrive after the due
        // time has passed.
        Host.awaitUntil { tunes().isNotEmpty() }
        settle()
        // single() fails if the two requests sent more than one tuning request.
        val tune = tunes().single()
        assertEquals(listOf("com.example.mail", "com.example.maps"), tune.getStringArray("Packages")!!.toList())
        assertEquals(listOf(50, 25), tune.getIntArray("Scores")!!.toList())
    }
}
