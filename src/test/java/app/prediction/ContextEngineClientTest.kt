package app.prediction

import android.app.usage.UsageEvents.Event.ACTIVITY_RESUMED
import android.app.usage.UsageStatsManager
import app.prediction.PredictionClientFactory.RequestType
import app.prefs.CheckinPrefs
import host.Host
import motorola.core_services.misc.MotoExtendManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

/** The older engine's clients: each binds the engine, makes its call and releases the binding. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ContextEngineClientTest {
    private val day = 24 * 3_600_000L

    @Test
    fun clientsCallTheEngineWhosePredictionsTuneThePlatform() {
        val app = Host.boot("app_prediction")
        Host.installApps("com.example.mail", "com.example.maps")
        Host.installContextEngine()
        val usage = shadowOf(app.getSystemService(UsageStatsManager::class.java))
        val now = System.currentTimeMillis()
        usage.addEvent("com.example.mail", now - day, ACTIVITY_RESUMED)
        usage.addEvent("com.example.mail", now - 2 * day, ACTIVITY_RESUMED)
        usage.addEvent("com.example.maps", now - 3 * day, ACTIVITY_RESUMED)
        // The service registers PredictionReceiver, as the AI service is absent.
        Host.startForecastService()
        val tunes = { MotoExtendManager.getInstance(null).requests.filter { it.first == "app_prediction" }.map { it.third } }
        val released = { shadowOf(app).unboundServiceConnections.size }

        // A new subscription starts with a prediction.
        PredictionClientFactory.create(RequestType.ENABLE_PREDICTION).submitRequest()
        Host.awaitUntil { tunes().size == 1 && released() == 1 }
        assertEquals(listOf("com.example.mail", "com.example.maps"), tunes()[0].getStringArray("Packages")!!.toList())
        assertEquals(listOf(66, 33), tunes()[0].getIntArray("Scores")!!.toList())

        // The requester's request id is the time it asked, which the platform gets as the time stamp.
        usage.addEvent("com.example.maps", now - 4 * day, ACTIVITY_RESUMED)
        usage.addEvent("com.example.maps", now - 5 * day, ACTIVITY_RESUMED)
        val asked = System.currentTimeMillis()
        PredictionClientFactory.create(RequestType.GET_CURRENT_PREDICTION).submitRequest()
        Host.awaitUntil { tunes().size == 2 && released() == 2 }
        assertEquals(listOf("com.example.maps", "com.example.mail"), tunes()[1].getStringArray("Packages")!!.toList())
        assertTrue(tunes()[1].getLong("TimeStamp") in asked..System.currentTimeMillis())

        // The same apps again are only counted.
        PredictionClientFactory.create(RequestType.GET_CURRENT_PREDICTION).submitRequest()
        Host.awaitUntil { CheckinPrefs.getSameCount() == 1 && released() == 3 }

        // After unsubscribing, subscribing is new again and brings a prediction.
        PredictionClientFactory.create(RequestType.DISABLE_PREDICTION).submitRequest()
        Host.awaitUntil { released() == 4 }
        PredictionClientFactory.create(RequestType.ENABLE_PREDICTION).submitRequest()
        Host.awaitUntil { CheckinPrefs.getSameCount() == 2 && released() == 5 }
        assertEquals(2, tunes().size)
    }
}
