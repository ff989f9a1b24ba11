// Stand-in for the older prediction engine app (package com.motorola.moto): the Service behind its
// bind action, answering IContextEngineRemoteService. Predictions go out as its PREDICTION_CHANGE
// broadcast, computed from the device's usage stats and sent from a context of the engine's package
// (the host runs this Service in the app's process), which holds the app's permission to send it.
package com.motorola.moto.standin

import android.app.Service
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import androidx.core.os.bundleOf
import com.motorola.mya.lib.engine.IContextEngineRemoteService
import com.motorola.mya.lib.engine.Status
import com.motorola.mya.lib.engine.prediction.AppPredictRequest
import com.motorola.mya.lib.engine.prediction.AppPredictResponse
import com.motorola.mya.lib.engine.prediction.PEResponse
import com.motorola.mya.lib.engine.prediction.PredictedApp
import com.motorola.mya.lib.engine.prediction.PredictionCallback
import com.motorola.mya.lib.engine.prediction.PredictionCallbackStatus
import com.motorola.mya.lib.engine.prediction.PredictionType

/** Keeps the subscribed callers (by uid); a subscription starts with a prediction. */
class ContextEngineStandIn : Service() {
    private val subscribers = HashSet<Int>()
    private var lastApps: List<String>? = null

    override fun onBind(intent: Intent): IBinder = object : IContextEngineRemoteService.Stub() {
        override fun subscribePrediction(type: PredictionType, callback: PredictionCallback) {
            if (subscribers.add(Binder.getCallingUid())) {
                callback.onSuccess(PredictionCallbackStatus.SUBSCRIBED, Bundle())
                predict(type, System.currentTimeMillis().toString())
            } else {
                callback.onFailure(PredictionCallbackStatus.ALREADY_SUBSCRIBED, Bundle())
            }
        }

        override fun unsubscribePrediction(type: PredictionType, callback: PredictionCallback) {
            if (subscribers.remove(Binder.getCallingUid())) {
                callback.onSuccess(PredictionCallbackStatus.UNSUBSCRIBED, Bundle())
            } else {
                callback.onFailure(PredictionCallbackStatus.NOT_SUBSCRIBED, Bundle())
            }
        }

        override fun getCurrentPrediction(type: PredictionType, bundle: Bundle) {
            @Suppress("DEPRECATION")
            val request = bundle.getParcelable<AppPredictRequest>("request_object")
            predict(type, request?.requestId ?: System.currentTimeMillis().toString())
        }
    }

    /**
     * Broadcasts the prediction for now, answering [requestId]: the apps launched within an hour of
     * this time of day over the past week, scored by their share of those launches (0/0), or 0/109
     * when they are the apps of the last prediction. With no such launch, the week's launch counts
     * for a choice by frequency (1/107).
     */
    private fun predict(type: PredictionType, requestId: String) {
        val now = System.currentTimeMillis()
        val events = getSystemService(UsageStatsManager::class.java).queryEvents(now - WEEK, now)
        val nearNow = HashMap<String, Int>()
        val week = HashMap<String, Int>()
        val event = UsageEvents.Event()
        while (events.getNextEvent(event)) {
            if (event.eventType != UsageEvents.Event.ACTIVITY_RESUMED) continue
            week.merge(event.packageName, 1, Int::plus)
            val offset = Math.floorMod(now - event.timeStamp, DAY)
            if (offset <= HOUR || offset >= DAY - HOUR) nearNow.merge(event.packageName, 1, Int::plus)
        }
        val total = nearNow.values.sum()
        val apps = if (total > 0) {
            nearNow.map { PredictedApp(it.key, 100.0 * it.value / total) }.sortedByDescending { it.score }
        } else {
            week.map { PredictedApp(it.key, it.value.toDouble()) }
        }
        val status = when {
            total == 0 -> Status(1, FALLBACK_TO_FREQUENCY)
            apps.map { it.packageName } == lastApps -> Status(0, SAME_AS_LAST)
            else -> Status(0, 0)
        }
        if (total > 0) lastApps = apps.map { it.packageName }
        val data = bundleOf("extra_predictions" to AppPredictResponse(ArrayList(apps)))
        createPackageContext("com.motorola.moto", 0).sendBroadcast(Intent(PREDICTION_CHANGE).putExtra("extra_predictions", PEResponse(type, requestId, status, data)))
    }

    private companion object {
        const val PREDICTION_CHANGE = "com.motorola.mya.prediction.engine.PREDICTION_CHANGE"
        const val SAME_AS_LAST = 109
        const val FALLBACK_TO_FREQUENCY = 107
        const val HOUR = 3_600_000L
        const val DAY = 24 * HOUR
        const val WEEK = 7 * DAY
    }
}
