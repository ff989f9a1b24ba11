/*
 * Declares the receiver for prediction results. Every hook has an empty default, so subclasses
 * override only the outcomes they need and any other outcome is silently dropped.
 */
package app.usage.prediction

import com.motorola.aiservices.controller.appusage.model.PredictedApp
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus
import java.util.ArrayList
import java.util.HashMap

abstract class PredictionRequestCallback {
    open fun onSubscribe(appUsageStatus: AppUsageStatus, permissions: HashMap<String, Int>?) {}
    open fun onUnsubscribe(peStatus: AppUsageStatus) {}
    open fun onPredict(peStatus: AppUsageStatus, predictedApps: ArrayList<PredictedApp>) {}

    open fun onPermissionsResult(permissions: HashMap<*, *>) {}
    open fun onError() {}
}
