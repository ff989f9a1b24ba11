package app.usage.prediction

import com.motorola.aiservices.controller.appusage.model.PredictedApp
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus

/** A request for the current prediction: PredictionManager predicts for it once bound. */
abstract class PredictCallback : PredictionRequestCallback() {
    override fun onPredict(peStatus: AppUsageStatus, predictedApps: ArrayList<PredictedApp>) =
        onPredictionResult(peStatus, predictedApps)

    abstract fun onPredictionResult(peStatus: AppUsageStatus, predictedApps: ArrayList<PredictedApp>)
}
