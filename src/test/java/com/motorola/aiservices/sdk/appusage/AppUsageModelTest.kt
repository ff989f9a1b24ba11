/*
 * Drives AppUsageModel through bind, subscribe, permission check, prediction, unsubscribe and
 * unbind, writing every callback into results as one string so the whole run can be compared at
 * once. boundModel must come first in each test that talks to the service: it builds the model,
 * installs the services, binds and blocks until CONNECTED is recorded. Usage history is fed to the
 * shadow UsageStatsManager. The permission intents are checked without any binding.
 */
package com.motorola.aiservices.sdk.appusage

import android.Manifest
import android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED
import android.app.usage.UsageStatsManager
import com.motorola.aiservices.controller.appusage.model.PredictedApp
import com.motorola.aiservices.sdk.appusage.callback.AppUsageCallback
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppUsageModelTest {
    private val app by lazy { Host.boot() }
    private val results = mutableListOf<String>()
    /**
     * One callback serves every model in this test instance and appends in arrival order. Nullable
     * values pass through ?., so a missing map or error logs as "null".
     */
    private val callback = object : AppUsageCallback() {
        override fun onBindResult(aiConnectionState: AIConnectionState) {
            results += "bind $aiConnectionState"
        }

        override fun onSubscribe(appUsageStatus: AppUsageStatus, permissions: HashMap<String, Int>?) {
            // Only the PACKAGE_USAGE_STATS entry is logged. The expected 0 equals
            // PackageManager.PERMISSION_GRANTED.
            results += "subscribe $appUsageStatus ${permissions?.get(Manifest.permission.PACKAGE_USAGE_STATS)}"
        }

        override fun onSubscribeError(errorInfo: ErrorInfo?) {
            results += "subscribe error ${errorInfo?.errorCode}"
        }

        override fun onUnsubscribe(appUsageStatus: AppUsageStatus) {
            results += "unsubscribe $appUsageStatus"
        }

        override fun onUnsubscribeError(errorInfo: ErrorInfo?) {
            results += "unsubscribe error ${errorInfo?.errorCode}"
        }

        override fun onPredict(appUsageStatus: AppUsageStatus, predictedApps: ArrayList<PredictedApp>) {
            results += "predict $appUsageStatus ${predictedApps.map { it.packageName }}"
        }

        override fun onPredictError(errorInfo: ErrorInfo?) {
            results += "predict error ${errorInfo?.errorCode}"
        }

        override fun onPermissionsResult(permissions: HashMap<String, Int>) {
            results += "permissions ${permissions[Manifest.permission.PACKAGE_USAGE_STATS]}"
        }

        override fun onPermissionError(errorInfo: ErrorInfo?) {
            results += "permissions error ${errorInfo?.errorCode}"
        }
    }

    private fun boundModel(): AppUsageModel {
        // The model is built before installAiServices. The expected list still opens with "bind
        // UNKNOWN" and then "bind CONNECTED", so a state is reported before the connection exists.
        val model = AppUsageModel(app)
        Host.installAiServices()
        model.bindToService(callback)
        // Blocking here means no request is sent before the binding is live.
        Host.awaitUntil { "bind CONNECTED" in results }
        return model
    }

    @Test
    fun subscribePredictAndUnsubscribe() {
        val model = boundModel()
        val now = System.currentTimeMillis()
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        // One day in milliseconds: 24 × 3,600,000 = 86,400,000.
        val day = 24 * 3_600_000L
        // The maps event is three days back and the mail events are one and two days back (the
        // second a minute later), all near the current time of day. The expected prediction puts
        // mail, with two events, before maps, with one.
        usage.addEvent("com.example.maps", now - 3 * day, ACTIVITY_RESUMED)
        usage.addEvent("com.example.mail", now - day, ACTIVITY_RESUMED)
        usage.addEvent("com.example.mail", now - 2 * day + 60_000, ACTIVITY_RESUMED)
        // At another time of day, so not part of the prediction.
        usage.addEvent("com.example.game", now - day / 2, ACTIVITY_RESUMED)

        // The four requests are sent back to back without waiting, and the expected list shows
        // their replies arriving in the same order.
        model.subscribe()
        model.checkPermissions()
        model.predict(now)
        model.unsubscribe()
        // Only the last reply is awaited. The unbind that follows adds "bind DISCONNECTED" and
        // "bind UNKNOWN" to the end of the expected list.
        Host.awaitUntil { results.last().startsWith("unsubscribe") }
        model.unbindFromService()
        // AppUsageStatus(0, 0) is the status that every successful reply in the expected strings
        // carries, embedded through its toString.
        val success = AppUsageStatus(0, 0)
        assertEquals(
            listOf(
                "bind UNKNOWN", "bind CONNECTED", "subscribe $success 0", "permissions 0",
                "predict $success [com.example.mail, com.example.maps]", "unsubscribe $success",
                "bind DISCONNECTED", "bind UNKNOWN",
            ),
            results
        )
    }

    @Test
    fun predictWithoutUsageAccessEndsInPredictError() {
        val model = boundModel()
        // Usage access is withdrawn after binding, so only the following predict is affected. It
        // is expected to reach onPredictError with EXECUTION_FAILED.
        shadowOf(app).denyPermissions(Manifest.permission.PACKAGE_USAGE_STATS)
        model.predict()
        // Any entry starting with "predict" ends the wait, whether success or error, and the
        // assert then decides.
        Host.awaitUntil { results.last().startsWith("predict") }
        assertEquals("predict error EXECUTION_FAILED", results.last())
    }

    @Test
    fun permissionRequestIntentsTargetTheService() {
        val model = AppUsageModel(app)
        // An empty rationale yields no intent at all.
        assertNull(model.getAppUsagePermissionsIntent(""))
        // With a rationale, the intent targets the AI services package and names usage stats in
        // extra_setting_permission.
        val usage = model.getAppUsagePermissionsIntent("Needed for predictions")!!
        assertEquals("com.motorola.aiservices", usage.component!!.packageName)
        assertEquals(Manifest.permission.PACKAGE_USAGE_STATS, usage.getStringExtra("extra_setting_permission"))
        val bluetooth = model.getBtPermissionsRequestIntent()!!
        // The Bluetooth request lists exactly one permission, BLUETOOTH_CONNECT.
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT), bluetooth.getStringArrayExtra("extra_permission_list")!!.toList())
    }
}
