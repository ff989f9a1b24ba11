/*
 * Schedules and relays app-usage predictions. requestPrediction debounces a fetch onto a private
 * HandlerThread, and fetchPredictions then asks PredictionManager for the current prediction.
 * onEvaluateResults forwards the filtered scores to the quick-launch selector and to
 * AppOptManager.tune. getOrCreate shares a single instance, and the Context from its first call is
 * used for every later fetch. enableService and disableService switch app prediction in
 * AppOptManager depending on AiFeatureChecker, and the companion-level serviceRunning flag blocks
 * a second enable.
 */
package app.forecast.core

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import app.feature.AiFeatureChecker
import app.logging.AppLogger
import app.quicklaunch.AppSelectionViewModel
import app.usage.prediction.PackageScore
import app.usage.prediction.PredictCallback
import app.usage.prediction.PredictionManager
import app.zram.AppOptManager
import app.zram.AppSettings
import com.motorola.aiservices.controller.appusage.model.PredictedApp
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus

class AdaptivePerformanceController private constructor(context: Context?) {
    /**
     * Dedicated thread whose looper runs each posted prediction fetch, off the caller's thread.
     */
    private val thread = HandlerThread(TAG)
    private val handler: Handler
    private val predictionRunnable: Runnable

    init {
        thread.start()
        handler = Handler(thread.looper)
        // One Runnable instance is kept so that removeCallbacks in requestPrediction and
        // cancelPrediction can find and drop exactly this pending post.
        predictionRunnable = Runnable {
            fetchPredictions(context, this)
        }
    }

    private fun getPredictionDelayMs(): Long {
        return 3500L
    }

    /**
     * Returns true only after disabling app prediction; when quick launch is supported or
     * isSupported reports true, it returns false and changes nothing.
     */
    fun disableService(): Boolean {
        val supported = AiFeatureChecker.isQuickLaunchSupported()
        AppLogger.info(TAG, "disableAPService", "isQuickLaunchSupport: $supported")
        if (supported) {
            return false
        }
        val isSupported = AiFeatureChecker.isSupported()
        if (isSupported) {
            AppLogger.info(TAG, "disableAPService", "No run AdaptivePerformance Service on mid ram device")
            return false
        }
        AppOptManager.disableAppPrediction()
        return true
    }

    fun enableService(): Boolean {
        // serviceRunning lives in the companion and only changes through setServiceRunning, so
        // this check reflects whatever the caller last set.
        if (serviceRunning) {
            AppLogger.info(TAG, "enableAPService", "AdaptivePerformance Service is already running")
            return false
        }
        val isSupported = AiFeatureChecker.isSupported()
        if (isSupported) {
            AppLogger.info(TAG, "enableAPService", "No run AdaptivePerformance Service on mid ram device")
            return false
        }
        AppOptManager.enableAppPrediction()
        return true
    }

    fun cancelPrediction() {
        handler.removeCallbacks(predictionRunnable)
    }

    fun onEvaluateResults(results: MutableList<PackageScore>, timestamp: Long) {
        try {
            AppLogger.info(TAG, "notifyEvaluateResult", "size: ${results.size}")
            if (AiFeatureChecker.isQuickLaunchSupported()) {
                val selector = AppSelectionViewModel.instance
                val positiveScores = mutableListOf<PackageScore>()
                // Only scores above zero reach the selector, while tune still gets the full list:
                // for A=5, B=0, C=-2 the selector sees [A] and tune sees all three.
                for (result in results) {
                    if (result.score > 0) {
                        positiveScores.add(result)
                    }
                }
                val interestedPackages = mutableListOf<String>()
                for (score in positiveScores) {
                    interestedPackages.add(score.packageName)
                }
                selector.onPredictedAppUpdated(interestedPackages)
            }
            AppOptManager.tune(results, timestamp)
        } catch (e: Exception) {
            AppLogger.error(TAG, "notifyEvaluateResult", e)
        }
    }

    fun requestPrediction() {
        AppLogger.trace(TAG, "requestPrediction")
        // Dropping the pending post first makes repeated calls debounce: three calls one second
        // apart yield one fetch 3.5 s after the last call. With prediction disabled, the call only
        // cancels.
        handler.removeCallbacks(predictionRunnable)
        if (AppSettings.isPredictionEnabled()) {
            AppLogger.info(TAG, "requestPrediction", "post mCeRequestPredictionRunnable")
            handler.postDelayed(predictionRunnable, getPredictionDelayMs())
        }
    }

    fun setServiceRunning(flag: Boolean) {
        serviceRunning = flag
    }

    companion object {
        private val TAG = AdaptivePerformanceController::class.java.getSimpleName()

        private var instance: AdaptivePerformanceController? = null
        private var serviceRunning = false

        fun getOrCreate(context: Context?): AdaptivePerformanceController {
            // Checked again under the lock so that a thread which waited on it reuses the
            // controller the first thread built; later calls ignore their context argument.
            if (instance == null) {
                synchronized(this) {
                    if (instance == null) {
                        instance = AdaptivePerformanceController(context)
                    }
                }
            }
            return instance!!
        }

        private fun fetchPredictions(
            context: Context?,
            controller: AdaptivePerformanceController
        ) {
            // With a null context nothing is requested and no results are delivered.
            if (context != null) {
                PredictionManager.getCurrentPrediction(
                    context, object : PredictCallback() {
                        override fun onPredictionResult(peStatus: AppUsageStatus, predictedApps: ArrayList<PredictedApp>) {
                            // A non-zero value in either status field is treated as failure, so
                            // the result is discarded without notifying anyone.
                            if (peStatus.status != 0 || peStatus.statusCode != 0) {
                                return
                            }
                            val predictedForecast = mutableListOf<PackageScore>()
                            for (predictedApp in predictedApps) {
                                val packageName = predictedApp.packageName
                                // The score is converted to Int here, before the eligibility check
                                // drops packages that AppSettings rejects.
                                val score = predictedApp.score.toInt()
                                if (AppSettings.isEligiblePackage(packageName)) {
                                    predictedForecast.add(PackageScore(
                                        packageName,
                                        score
                                    ))
                                }
                            }
                            // An empty list after filtering skips onEvaluateResults, so tune and
                            // the selector only see non-empty updates.
                            if (!predictedForecast.isEmpty()) {
                                controller.onEvaluateResults(predictedForecast, System.currentTimeMillis())
                            }
                        }
                    })
            }
        }
    }
}
