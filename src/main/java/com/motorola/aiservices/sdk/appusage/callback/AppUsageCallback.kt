/*
 * A subclass must implement all nine members: the binding state, plus a result and an error
 * callback for each of subscribe, unsubscribe, predict and permissions.
 */
package com.motorola.aiservices.sdk.appusage.callback

import com.motorola.aiservices.controller.appusage.model.PredictedApp
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/** Receives the connection state and the results of [com.motorola.aiservices.sdk.appusage.AppUsageModel]. */
abstract class AppUsageCallback {
    abstract fun onBindResult(aiConnectionState: AIConnectionState)

    /**
     * The permissions map here may be null, while onPermissionsResult always receives a non-null
     * map.
     */
    abstract fun onSubscribe(appUsageStatus: AppUsageStatus, permissions: HashMap<String, Int>?)

    abstract fun onSubscribeError(errorInfo: ErrorInfo?)

    abstract fun onUnsubscribe(appUsageStatus: AppUsageStatus)

    abstract fun onUnsubscribeError(errorInfo: ErrorInfo?)

    /**
     * Each predicted app arrives together with the AppUsageStatus of the request.
     */
    abstract fun onPredict(appUsageStatus: AppUsageStatus, predictedApps: ArrayList<PredictedApp>)

    abstract fun onPredictError(errorInfo: ErrorInfo?)

    abstract fun onPermissionsResult(permissions: HashMap<String, Int>)

    abstract fun onPermissionError(errorInfo: ErrorInfo?)
}
