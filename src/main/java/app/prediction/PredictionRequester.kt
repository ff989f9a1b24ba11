/*
 * Asks the bound context engine once for its current app-usage prediction, then unbinds.
 */
package app.prediction

import android.os.Bundle
import android.os.RemoteException
import app.logging.AppLogger
import com.motorola.mya.lib.engine.prediction.AppPredictRequest
import com.motorola.mya.lib.engine.prediction.PredictionType

class PredictionRequester : ContextEngineClient() {

    companion object {
        private val logTag = PredictionRequester::class.java.simpleName
    }

    override fun handleRequest() {
        getService()?.let { ceService ->
            val requestId = System.currentTimeMillis().toString()
            val requestObject = AppPredictRequest(requestId)
            val bundle = Bundle()
            bundle.putParcelable("request_object", requestObject)
            AppLogger.debug(logTag, "handleRequest", "getCurrentPrediction requestId = $requestId")
            try {
                ceService.getCurrentPrediction(PredictionType.APP_USAGE, bundle)
            } catch (e: RemoteException) {
                AppLogger.debug(logTag, "handleRequest", "Exception occurred.")
                e.printStackTrace()
            }
        }
        // Runs even when no binder was stored, so the binding is released in every case; no
        // prediction result is read here.
        releaseService()
    }
}
