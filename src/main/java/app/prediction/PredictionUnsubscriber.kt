/*
 * Asks the context engine to stop app-usage predictions, passing a callback that only logs success
 * or failure, then unbinds.
 */
package app.prediction

import android.os.Bundle
import android.os.RemoteException
import com.motorola.mya.lib.engine.prediction.PredictionCallback
import com.motorola.mya.lib.engine.prediction.PredictionCallbackStatus
import com.motorola.mya.lib.engine.prediction.PredictionType
import app.logging.AppLogger

class PredictionUnsubscriber : ContextEngineClient() {

    companion object {
        private val logTag = PredictionUnsubscriber::class.java.simpleName
    }

    /**
     * Created once per unsubscriber instance and used only for its unsubscribe call, separate from
     * the Stub that PredictionSubscriber passes.
     */
    private val callback: PredictionCallback = UnsubscribeCallback()

    private class UnsubscribeCallback : PredictionCallback.Stub() {
        override fun onSuccess(status: PredictionCallbackStatus?, bundle: Bundle?) {
            AppLogger.debug(logTag, "onSuccess",
                "onSuccess callback for unsubscribePrediction with status: " + status?.name
            )
        }

        // Both callbacks log status?.name, so a null status is logged as null.
        override fun onFailure(status: PredictionCallbackStatus?, bundle: Bundle?) {
            AppLogger.debug(logTag, "onFailure", "onFailure callback for unsubscribePrediction with status: " +
                    status?.name)
        }
    }

    override fun handleRequest() {
        getService()?.let { ceService ->
            AppLogger.debug(logTag, "handleRequest", "unsubscribePrediction")
            try {
                ceService.unsubscribePrediction(PredictionType.APP_USAGE, callback)
            } catch (e: RemoteException) {
                AppLogger.debug(logTag, "handleRequest", "Exception occurred.")
                e.printStackTrace()
            }
        }
        // Unbinds without waiting for either callback, and also when no binder was obtained.
        releaseService()
    }
}
