/*
 * Receives app-usage predictions from the prediction engine and feeds ranked packages into
 * AdaptivePerformanceController. The receiver is registered only between onCreate and onDestroy.
 * onReceive unpacks a PEResponse, and the pair of status and status code chooses the path. A plain
 * success maps every eligible app to its own score, one other pair ranks apps by frequency through
 * selectFrequencyApps, and two pairs only bump CheckinReporter counters. Any exception during
 * handling is caught and logged, so a bad broadcast drops only that update.
 */
package com.motorola.appforecast.observer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.forecast.core.AdaptivePerformanceController
import app.zram.AppSettings
import com.motorola.appforecast.APApplication
import com.motorola.common.checkin.CheckinReporter
import com.motorola.mya.lib.engine.prediction.AppPredictResponse
import com.motorola.mya.lib.engine.prediction.PEResponse
import com.motorola.mya.lib.engine.prediction.PredictedApp
import com.motorola.mya.lib.engine.prediction.PredictionType
import app.logging.AppLogger
import app.usage.prediction.PackageScore

/**
 * BraoadcastReceiver clazz for Prediction data result.
 */
class PredictionReceiver : BroadcastReceiver(), DefaultLifecycleObserver {
    private val appContext = APApplication.getAppContext()

    private fun register() {
        AppLogger.debug(TAG, "register")
        val filter = IntentFilter()
        filter.addAction("com.motorola.mya.prediction.engine.PREDICTION_CHANGE")

        // Only a sender holding the app's signature permission, the prediction engine, is heard.
        appContext.registerReceiver(this, filter, "com.motorola.appforecast.permission.PREDICTION_CHANGE", null, Context.RECEIVER_EXPORTED)
    }

    private fun unRegister() {
        AppLogger.debug(TAG, "unRegister")
        appContext.unregisterReceiver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        register()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        unRegister()
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            if ("com.motorola.mya.prediction.engine.PREDICTION_CHANGE" == intent.action) {
                AppLogger.info(TAG, "onReceive", "intent: $intent")
                val extras = intent.extras
                if (extras != null) {
                    // A missing response makes the !! below throw, which the catch at the end
                    // turns into a log line.
                    val response = extras.getParcelable<PEResponse>("extra_predictions")
                    val predictionType = response!!.predictionType
                    if (PredictionType.APP_USAGE == predictionType) {
                        val resultStatus = response.status
                        // A null request id falls back to "0"; a non-numeric id makes toLong()
                        // throw later, and the result is discarded by the catch.
                        val requestId = response.requestId ?: "0"

                        AppLogger.warn(TAG, "onReceive",
                                    "requestId = $requestId"
                                        + " status = " + resultStatus.status
                                        + " status code = " + resultStatus.statusCode)

                        val scores = ArrayList<PackageScore>()
                        // Any status pair not matched by these four branches is logged above and
                        // otherwise ignored.
                        if (resultStatus.status == 0 && resultStatus.statusCode == 0) {
                            val bundle = response.getBundle()
                            val result = bundle.getParcelable<AppPredictResponse>("extra_predictions")
                            // A null app list leaves onReceive at once. Each double score is
                            // truncated by toInt(), so 7.9 becomes 7.
                            val apps = result!!.predictedApps ?: return
                            apps.forEach { predicted ->
                                val packageName: String = predicted.packageName
                                val score: Double = predicted.score
                                if (AppSettings.isEligiblePackage(packageName)) {
                                    scores.add(PackageScore(packageName, score.toInt()))
                                }
                            }

                            // The controller is only created and called when at least one eligible
                            // package survived the filter.
                            if (scores.isNotEmpty()) {
                                val controller = AdaptivePerformanceController.getOrCreate(context)
                                controller.onEvaluateResults(scores, requestId.toLong())
                            }
                        } else if (resultStatus.status == 0 && resultStatus.statusCode == 109) {
                            val counter = CheckinReporter.instance
                            counter.incrementSameCount()
                        } else if (resultStatus.status == 1 && resultStatus.statusCode == 107) {
                            val appResult = response.getBundle()
                                .getParcelable<AppPredictResponse>("extra_predictions")
                            if (appResult != null) {
                                // Asks for at most 5 apps whose frequency is above 2.
                                val lists = selectFrequencyApps(appResult.predictedApps, 2, 5)
                                scores.addAll(lists)
                            }

                            if (scores.size > 0) {
                                val controller = AdaptivePerformanceController.getOrCreate(context)
                                controller.onEvaluateResults(scores, requestId.toLong())
                            }
                        } else if (resultStatus.status == 1 && resultStatus.statusCode == 110) {
                            val counter = CheckinReporter.instance
                            counter.incrementAccCount70()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            AppLogger.warn(TAG, "onReceive", "Error happened: ${e.message}")
        }
    }

    /**
     * Orders apps by descending score, since rhs is compared before lhs.
     */
    class ScoreComparator : Comparator<PredictedApp> {
        override fun compare(lhs: PredictedApp, rhs: PredictedApp): Int {
            return compareValues(rhs.score, lhs.score)
        }
    }

    /**
     * Returns eligible, non-launcher apps in descending frequency. Each gets a synthetic score
     * that starts at 100 and drops by 10, so the limit of 5 yields 100, 90, 80, 70 and 60. The
     * list passed in is sorted in place.
     */
    private fun selectFrequencyApps(apps: MutableList<PredictedApp>?,
                                    minScore: Int, limit: Int): Collection<PackageScore> {
        val results = ArrayList<PackageScore>()
        if (apps == null) {
            return results
        }

        if (apps.size > 1) {
            apps.sortWith(ScoreComparator())
        }

        var count = 0
        var score = 100
        apps.forEach { app ->
            val packageName: String = app.packageName
            // Ineligible and launcher apps are skipped without ending the scan or using up a slot.
            if (!AppSettings.isEligiblePackage(packageName)) {
                AppLogger.info(TAG, "getFrequencyApp", "need ignore: $packageName")
            } else if (AppSettings.getLauncherApps().contains(packageName)) {
                AppLogger.info(TAG, "getFrequencyApp", "need ignore launcher app: $packageName")
            } else {
                val frequency = app.score
                AppLogger.info(TAG, "getFrequencyApp frequency", "$packageName : $frequency")
                // The first counted app at or below minScore, or past the limit, ends the scan.
                // The return leaves the whole function, not just the lambda. Example with minScore
                // 2: frequencies 9, 6 and 2 give scores of 100 and 90, and then 2 stops the loop.
                if (frequency > minScore && count < limit) {
                    results.add(PackageScore(packageName, score))
                    AppLogger.warn(TAG, "getFrequencyApp score", "$packageName : $score")
                    count++
                    score -= 10
                } else {
                    return results
                }
            }
        }

        return results
    }

    companion object {
        private val TAG = PredictionReceiver::class.java.simpleName
    }
}
