// Stand-in for the older engine app's (com.motorola.moto) prediction classes, which cross its AIDL
// interface and its PREDICTION_CHANGE broadcast as Parcelables.
package com.motorola.mya.lib.engine.prediction

import android.os.Bundle
import android.os.Parcelable
import com.motorola.mya.lib.engine.Status
import kotlinx.parcelize.Parcelize

/** What a prediction is about. */
@Parcelize
enum class PredictionType : Parcelable { APP_USAGE }

/** How the engine answered a subscribe or an unsubscribe. */
@Parcelize
enum class PredictionCallbackStatus : Parcelable { SUBSCRIBED, ALREADY_SUBSCRIBED, UNSUBSCRIBED, NOT_SUBSCRIBED }

/** A request for the current app-usage prediction, named by [requestId]. */
@Parcelize
class AppPredictRequest(val requestId: String) : Parcelable

/** An app expected to be used, with its [score]: its share of the launches, or its launch count. */
@Parcelize
class PredictedApp(val packageName: String, val score: Double) : Parcelable

/** The apps of an app-usage prediction. */
@Parcelize
class AppPredictResponse(val predictedApps: ArrayList<PredictedApp>?) : Parcelable

/** A broadcast prediction: its type, the request it answers, its status and its data. */
@Parcelize
class PEResponse(
    val predictionType: PredictionType,
    val requestId: String?,
    val status: Status,
    private val data: Bundle,
) : Parcelable {
    fun getBundle(): Bundle = data
}
