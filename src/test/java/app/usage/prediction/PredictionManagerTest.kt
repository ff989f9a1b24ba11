/*
 * Sends PredictionManager's three requests on a device with both the AI services package and the
 * older context engine installed, once with the com.motorola.aiservices.maya feature on and once
 * with it off. After the main looper has had time to run, it expects no bound service connection
 * and no callback.
 */
package app.usage.prediction

import android.os.Looper
import com.motorola.aiservices.controller.appusage.model.PredictedApp
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PredictionManagerTest {
    @Test
    fun skipsEveryRequestWhileIsSupportedHolds() {
        val app = Host.boot()
        Host.installAiServices()
        Host.installContextEngine()
        val heard = mutableListOf<String>()
        // Each pass flips the feature, so enable, disable and getCurrentPrediction are each sent
        // once with it present and once without.
        for (aiService in listOf(true, false)) {
            shadowOf(app.packageManager).setSystemFeature("com.motorola.aiservices.maya", aiService)
            PredictionManager.enablePrediction(app, object : SubscribeCallback() {
                override fun onSubscribe(appUsageStatus: AppUsageStatus, permissions: HashMap<String, Int>?) {
                    heard += "subscribe"
                }
            })
            PredictionManager.disablePrediction(app, object : UnsubscribeCallback() {
                override fun onUnsubscribed() {
                    heard += "unsubscribe"
                }
            })
            PredictionManager.getCurrentPrediction(app, object : PredictCallback() {
                override fun onPredictionResult(peStatus: AppUsageStatus, predictedApps: ArrayList<PredictedApp>) {
                    heard += "predict"
                }
            })
        }
        // Twenty idles 10 ms apart, about 200 ms in all, give any asynchronous bind or reply time
        // to show up before the checks.
        repeat(20) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(10) }
        // Neither the AI service nor the older engine was bound.
        assertEquals(0, shadowOf(app).boundServiceConnections.size)
        assertEquals(emptyList<String>(), heard)
    }
}
