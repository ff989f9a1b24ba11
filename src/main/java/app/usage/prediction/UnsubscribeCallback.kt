package app.usage.prediction

import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus

/**
 * An end of the subscription: PredictionManager unsubscribes for it once bound. A clean success
 * reaches onUnsubscribed, any other status onStatusChanged.
 */
abstract class UnsubscribeCallback : PredictionRequestCallback() {
    override fun onUnsubscribe(peStatus: AppUsageStatus) {
        if (peStatus.status == AppUsageStatus.PE_SUCCESS && peStatus.statusCode == AppUsageStatus.PE_STATUS_NONE) {
            onUnsubscribed()
        } else {
            onStatusChanged(peStatus)
        }
    }

    open fun onUnsubscribed() {}

    open fun onStatusChanged(peStatus: AppUsageStatus) {}
}
