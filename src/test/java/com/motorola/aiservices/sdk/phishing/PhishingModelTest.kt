/*
 * Checks the callback-based PhishingModel and the blocking PhishingSyncModel, both recording into
 * results. The first test sends a prediction, a whitelist change, a second prediction, a removal
 * and a whitelist read without waiting, then compares the five replies in order. The second test
 * checks that checkUrl lets a URL through before binding and judges each URL once bound.
 */
package com.motorola.aiservices.sdk.phishing

import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.phishing.callback.PhishingCallback
import com.motorola.aiservices.sdk.phishing.callback.PhishingSyncCallback
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class PhishingModelTest {
    private val app by lazy { Host.boot().also { Host.installAiServices() } }
    private val results = mutableListOf<Any?>()

    @Test
    fun predictionFollowsTheUrlAndTheWhitelist() {
        val model = PhishingModel(app)
        model.bindToService(object : PhishingCallback {
            override fun onBindResult(state: AIConnectionState) {
                results += state
            }

            override fun onPhishingResult(isSafe: Boolean?) {
                results += isSafe
            }

            override fun onPhishingWhitelistResult(whitelist: List<String>?) {
                results += whitelist
            }

            override fun onPhishingError(errorInfo: ErrorInfo?) {
                results += errorInfo
            }
        })
        Host.awaitUntil { AIConnectionState.CONNECTED in results }
        // Clearing after CONNECTED leaves only request replies, so a size of 5 counts exactly the
        // five calls below.
        results.clear()
        // Before any whitelisting the URL is expected unsafe, recorded as false.
        model.runPhishingPrediction("https://secure-login.example.com/verify")
        // The whitelist reply carries the resulting list. The same URL is then expected safe
        // because its domain is now listed.
        model.putInWhitelist(listOf("example.com"))
        model.runPhishingPrediction("https://secure-login.example.com/verify")
        // Both the removal and the following read are expected to reply with an empty list.
        model.removeFromWhitelist(listOf("example.com"))
        model.getWhitelist()
        Host.awaitUntil { results.size == 5 }
        assertEquals(listOf(false, listOf("example.com"), true, emptyList<String>(), emptyList<String>()), results)
    }

    @Test
    fun syncCheckAnswersEachUrlOnceBound() {
        val model = PhishingSyncModel(app)
        // Not bound: the check lets the URL through.
        assertTrue(model.checkUrl("http://192.168.1.20/bank"))
        model.bindToService(object : PhishingSyncCallback {
            override fun onBindResult(state: AIConnectionState) {
                results += state
            }
        })
        Host.awaitUntil { AIConnectionState.CONNECTED in results }
        assertTrue(model.checkUrl("https://www.example.org/news"))
        // The URL that passed before binding is refused once the service is connected.
        assertFalse(model.checkUrl("http://192.168.1.20/bank"))
    }
}
