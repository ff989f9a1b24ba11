/*
 * Tests the system models (charging prediction, app recommendation, adaptive brightness, activity
 * recognition, context subscriptions and model download) against the services that Host installs.
 * Every callback is a proxy that records each call as one string of method name and joined
 * arguments, so expected values are written as data-class toString text. Most tests bind, wait in
 * `connected` for a CONNECTED state, issue a series of requests, then compare the ordered replies
 * from `replies`, which drops connection-state calls. Time advances through Robolectric's
 * ShadowSystemClock, and permissions and settings are set through the shadow application and the
 * content resolver.
 */
package com.motorola.aiservices.sdk

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.provider.Settings
import com.motorola.aiservices.contextengine.common.ContextRule
import com.motorola.aiservices.contextengine.common.DeviceSetting
import com.motorola.aiservices.contextengine.common.Status
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessControlPoint
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessTrainingData
import com.motorola.aiservices.controller.apprecommendation.model.AppRecommendationTrainingData
import com.motorola.aiservices.controller.apprecommendation.model.PackageOccurrences
import com.motorola.aiservices.controller.optimizedcharging.model.BatteryChargeUserPattern
import com.motorola.aiservices.sdk.adaptivebrightness.AdaptiveBrightnessModel
import com.motorola.aiservices.sdk.apprecommendation.AppRecommendationModel
import com.motorola.aiservices.sdk.contextengine.api.ContextEngine
import com.motorola.aiservices.sdk.download.AiDownloadProvider
import com.motorola.aiservices.sdk.download.model.AiDownloadError
import com.motorola.aiservices.sdk.download.model.AiDownloadResponse
import com.motorola.aiservices.sdk.download.model.AiDownloadStatus
import com.motorola.aiservices.sdk.har.HARModel
import com.motorola.aiservices.sdk.har.HarTransition
import com.motorola.aiservices.sdk.har.model.Accelerometer
import com.motorola.aiservices.sdk.har.model.Gyroscope
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.optimizedcharging.OptimizedChargingModel
import host.Host
import java.lang.reflect.Proxy
import java.time.Duration
import java.util.Calendar.MONDAY
import java.util.Calendar.TUESDAY
import java.util.Calendar.WEDNESDAY
import kotlin.math.sin
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowSystemClock

/** The system models against the AI service stand-in; each callback call is recorded as text. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SystemModelsTest {
    /**
     * Boots the host on first access and installs the services, so all models in one test share
     * them.
     */
    private val app by lazy { Host.boot().also { Host.installAiServices() } }
    private val calls = mutableListOf<String>()

    /**
     * joinToString separates arguments with ", ". trim drops the trailing space when a call has no
     * arguments.
     */
    private inline fun <reified T> recorder(): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            calls += "${method.name} ${args.orEmpty().joinToString()}".trim()
            // Null suits callbacks that return nothing.
            null
        } as T

    /** The calls other than connection states, once there are [count] of them. */
    private fun replies(count: Int): List<String> {
        // A lambda, so every evaluation sees calls recorded since. It drops the bind and register
        // results, which only carry connection states.
        val replies = { calls.filterNot { it.startsWith("onBindResult") || it.startsWith("onRegisterResult") } }
        Host.awaitUntil { replies().size >= count }
        return replies()
    }

    /**
     * Passes as soon as any CONNECTED has been recorded. The HAR test clears `calls` before its
     * second binding so that this waits for the new one.
     */
    private fun connected() = Host.awaitUntil { calls.any { it.endsWith(" CONNECTED") } }

    @Test
    fun optimizedChargingPredictsPlugOutFromLearntCharges() {
        val model = OptimizedChargingModel(app).apply { bindToService(recorder()) }
        connected()
        // The plug-in time is taken from the shadow clock, which is advanced below.
        val pluggedIn = System.currentTimeMillis()
        model.subscribe()
        // With no charge learnt yet, prediction answers status 1, code 107 and -1.
        model.predict(pluggedIn)
        // Waits for both replies before the clock moves, so they cannot see the later time.
        replies(2)
        ShadowSystemClock.advanceBy(Duration.ofHours(2))
        // The plug-out is recorded two hours after plug-in, giving the pattern pair (pluggedIn,
        // pluggedIn + HOURS_2).
        model.updateChargerPlugOut()
        // One day later, the predicted plug-out is that day's plug-in plus the learnt two hours.
        model.predict(pluggedIn + DAY)
        model.getUserPattern()
        // A plug-in time of 0 is refused with INVALID_INPUT_PARAMS.
        model.predict(0)
        model.unsubscribe()
        val success = "PEStatus(status=0, statusCode=0)"
        assertEquals(listOf(
            "onSubscribe $success",
            "onPredict PEStatus(status=1, statusCode=107), -1",
            "onPredict $success, ${pluggedIn + DAY + HOURS_2}",
            "onUserPatternAvailable $success, ${listOf(BatteryChargeUserPattern(pluggedIn, pluggedIn + HOURS_2))}",
            "onPredictError ErrorInfo(errorCode=INVALID_INPUT_PARAMS, message=No plug-in time)",
            "onUnsubscribe $success",
        ), replies(6))
    }

    @Test
    fun appRecommendationsComeFromTheTrainingData() {
        val model = AppRecommendationModel(app).apply { bindToService(recorder()) }
        connected()
        // Mail is used twice on Monday and maps once; news is used once on Tuesday. Training
        // reports 4 entries.
        val uses = listOf("mail" to MONDAY, "maps" to MONDAY, "mail" to MONDAY, "news" to TUESDAY)
        model.sendAppRecommendationData(ArrayList(uses.map { AppRecommendationTrainingData(it.first, it.second, 1) }))
        // Monday returns mail (2) before maps (1).
        model.applyAppRecommendation(MONDAY, 1)
        // Nothing on Wednesdays: the model's suggestions fall back to the period, the rules' don't.
        model.applyAppRecommendation(WEDNESDAY, 1)
        // The rules lookup for Wednesday returns an empty list and 0.
        model.findPackagesByDayAndPeriod(WEDNESDAY, 1)
        // Day 9 is outside the week and gets an error.
        model.applyAppRecommendation(9, 1)
        val (mail, maps, news) = listOf("mail" to 2, "maps" to 1, "news" to 1).map { PackageOccurrences(it.first, it.second) }
        assertEquals(listOf(
            "onTrainingResult 4",
            "onAppRecommendationResult ${listOf(mail, maps)}, 1",
            "onAppRecommendationResult ${listOf(mail, maps, news)}, 2",
            "onAppRecommendationResult [], 0",
            "onAppRecommendationError ErrorInfo(errorCode=INVALID_INPUT_PARAMS, message=No day of the week 9)",
        ), replies(5))
    }

    @Test
    fun adaptiveBrightnessFollowsTheConfiguredAndTrainedCurve() {
        val model = AdaptiveBrightnessModel(app).apply { bindToService(recorder()) }
        connected()
        // Control points (0, 10) and (1000, 410).
        val (dark, bright) = AdaptiveBrightnessControlPoint(0f, 10f) to AdaptiveBrightnessControlPoint(1000f, 410f)
        // With no curve configured yet, the request fails.
        model.applyAdaptiveBrightness(500f)
        model.setBrightnessConfiguration(arrayListOf(dark, bright))
        // 500 lies halfway between the two points, so the result is 10 + 0.5 × 400 = 210.
        model.applyAdaptiveBrightness(500f)
        // Training inserts the point (500, 300) between the configured ones.
        model.sendAdaptiveBrightnessData(arrayListOf(AdaptiveBrightnessTrainingData(500f, 300f)))
        // 250 lies halfway between (0, 10) and (500, 300): 10 + 0.5 × 290 = 155.
        model.applyAdaptiveBrightness(250f)
        // Reset drops the trained point and returns the two configured ones.
        model.resetModel()
        assertEquals(listOf(
            "onAdaptiveBrightnessError ErrorInfo(errorCode=EXECUTION_FAILED, message=No brightness curve configured)",
            "onAdaptiveBrightnessResult 210.0",
            "onTrainingResult ${listOf(dark, AdaptiveBrightnessControlPoint(500f, 300f), bright)}",
            "onAdaptiveBrightnessResult 155.0",
            "onResetResult ${listOf(dark, bright)}",
        ), replies(5))
    }

    @Test
    fun activityAndItsTransitionsAreRecognisedFromSensorWindows() {
        val har = HARModel(app).apply { bindToService(recorder()) }
        connected()
        // The first reply announces the expected window of 400 samples; no swing is recognised as
        // STILL.
        har.applyHAR(accelerometer(0f), gyroscope())
        // A swing of 6 is recognised as RUNNING.
        har.applyHAR(accelerometer(6f), gyroscope())
        har.applyHAR(accelerometer(0f), gyroscope(399))
        // NaN samples are refused with INVALID_INPUT_PARAMS.
        har.applyHAR(accelerometer(Float.NaN), gyroscope())
        // The wrong-size window is refused before anything is sent.
        assertEquals(listOf(
            "onHarExpectedBufferSize 400", "onHARResult STILL", "onHARResult RUNNING",
            "onHARError ErrorInfo(errorCode=INVALID_INPUT_PARAMS, message=Each axis needs finite samples)",
        ), replies(4))

        // Clearing makes `connected` wait for the transition listener's own state.
        calls.clear()
        val transitions = HarTransition(app).apply { registerListener(recorder()) }
        connected()
        // Five windows give four replies. The repeated swing of 2 stays WALKING and produces no
        // transition event.
        for (swing in listOf(0f, 2f, 2f, 6f, Float.NaN)) transitions.sendDataForActivityTransition(accelerometer(swing), gyroscope())
        // Timestamps vary between runs, so they are stripped from the replies below before
        // comparing.
        val event = { type: String, activity: String -> "TransitionEvent(activity=$activity, transitionType=$type)" }
        assertEquals(listOf(
            "onHarTransitionResult HarTransitionResult(events=[${event("ENTER", "STILL")}])",
            "onHarTransitionResult HarTransitionResult(events=[${event("EXIT", "STILL")}, ${event("ENTER", "WALKING")}])",
            "onHarTransitionResult HarTransitionResult(events=[${event("EXIT", "WALKING")}, ${event("ENTER", "RUNNING")}])",
            "onHarDataError ErrorInfo(errorCode=INVALID_INPUT_PARAMS, message=Each axis needs finite samples)",
        ), replies(4).map { it.replace(Regex(", elapsedRealtimeNanos=\\d+"), "") })
    }

    @Test
    fun contextSubscriptionsNeedTheirPredicatesPermissions() {
        val engine = ContextEngine(app).apply { bindToService(recorder()) }
        connected()
        val rule = ContextRule("home", listOf("charging", "at_location"))
        // Fine location is not granted, so the permission result is -1, Android's
        // PERMISSION_DENIED.
        engine.checkPermissions(arrayListOf(ACCESS_FINE_LOCATION))
        // The subscription is refused with id "unknown" and lists the missing permission.
        engine.subscribeContext(rule, "client")
        // Waits for both replies before granting, so the grant cannot affect them.
        replies(2)
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // After the grant, the same rule subscribes with id "1".
        engine.subscribeContext(rule, "client")
        engine.unsubscribeContext("1", "client")
        // A second unsubscribe of id "1" fails with code 4.
        engine.unsubscribeContext("1", "client")
        // The setting is written first so that the query returns 30000.
        Settings.System.putInt(app.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, 30_000)
        engine.getDeviceSettings(arrayListOf(DeviceSetting.SCREEN_OFF_TIMEOUT))
        assertEquals(listOf(
            "onPermissionResult [-1]",
            "onSubscribeContextResult ${Status(1, 1, "unknown", arrayListOf(ACCESS_FINE_LOCATION))}",
            "onSubscribeContextResult ${Status(0, 0, "1", null)}",
            "onUnsubscribeContextResult ${Status(0, 0, "1", null)}",
            "onUnsubscribeContextResult ${Status(1, 4, "1", null)}",
            "onDeviceSettingsQueryResult Bundle[{SCREEN_OFF_TIMEOUT=30000}]",
        ), replies(6))
    }

    @Test
    fun downloadCountsUpToInstalledThenUnbinds() {
        // No wait for binding here; the provider binds for the download itself.
        AiDownloadProvider(app).downloadModel(recorder(), UseCase.HAR)
        Host.awaitUntil { calls.any { "INSTALLED" in it } }
        // The index of each status is the number of MB downloaded: 0 MB pending, 1 to 3 MB
        // installing, and 4 of 4 MB installed.
        val statuses = listOf(AiDownloadStatus.PENDING) + List(3) { AiDownloadStatus.INSTALLING } + AiDownloadStatus.INSTALLED
        assertEquals(statuses.mapIndexed { chunks, status ->
            "onDownloadResponse ${AiDownloadResponse("har", status, chunks * MB, 4 * MB, AiDownloadError.NO_ERROR)}"
        }, calls)
        // Exactly one binding is released once the download reaches INSTALLED.
        assertEquals(1, shadowOf(app).unboundServiceConnections.size)
    }

    @Test
    fun aSecondDownloadReleasesTheFirstBinding() {
        val provider = AiDownloadProvider(app)
        provider.downloadModel(recorder(), UseCase.HAR)
        // The second request on the same provider comes before the first has finished.
        provider.downloadModel(recorder(), UseCase.HAR)
        Host.awaitUntil { calls.any { "INSTALLED" in it } }
        // Two bindings are released: the first when the second request starts, and the second
        // after installing.
        assertEquals(2, shadowOf(app).unboundServiceConnections.size)
    }

    /** Gravity on z, swinging by [swing] m/s² at about two steps a second. */
    private fun accelerometer(swing: Float) = FloatArray(400) { 9.81f + swing * sin(it * 0.25f) }
        .let { Accelerometer(FloatArray(400), FloatArray(400), it) }

    /**
     * All-zero axes; the default 400 matches the expected window, and 399 gives a wrong-size
     * window.
     */
    private fun gyroscope(size: Int = 400) = Gyroscope(FloatArray(size), FloatArray(size), FloatArray(size))

    private companion object {
        // 2 × 3,600,000 = 7,200,000 ms. DAY is 12 × that, or 86,400,000 ms (24 hours). MB is 2^20
        // = 1,048,576 bytes.
        const val HOURS_2 = 2 * 3_600_000L
        const val DAY = 12 * HOURS_2
        const val MB = 1L shl 20
    }
}
