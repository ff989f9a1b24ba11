/*
 * Subscribes to app-usage predictions from the context engine with a callback that only logs the
 * outcome, then unbinds.
 */
package app.prediction

import android.os.Bundle
import android.os.RemoteException
import com.motorola.mya.lib.engine.prediction.PredictionCallback
import com.motorola.mya.lib.engine.prediction.PredictionCallbackStatus
import com.motorola.mya.lib.engine.prediction.PredictionType
import app.logging.AppLogger

class PredictionSubscriber : ContextEngineClient() {

    companion object {
        private val logTag = PredictionSubscriber::class.java.simpleName
    }

    /**
     * One Stub per subscriber, created with the object and passed to the engine on each
     * handleRequest call.
     */
    private val callback: PredictionCallback = SubscribeCallback()

    override fun handleRequest() {
        getService()?.let { ceService ->
            AppLogger.debug(logTag, "handleRequest", "subscribePrediction")
            try {
                ceService.subscribePrediction(PredictionType.APP_USAGE, callback)
            } catch (e: RemoteException) {
                AppLogger.debug(logTag, "handleRequest", "Exception occurred.")
                e.printStackTrace()
            }
        }
        // The binding is released right after the call, without waiting for either callback, and
        // also when no binder was obtained.
        releaseService()
    }

    private class SubscribeCallback : PredictionCallback.Stub() {
        /**
         * status may be null, in which case the log shows null for its name.
         */
        override fun onSuccess(status: PredictionCallbackStatus?, bundle: Bundle?) {
            AppLogger.debug(logTag, "onSuccess",
                "onSuccess callback for subscribePrediction with status: " + status?.name
            )
        }

        override fun onFailure(status: PredictionCallbackStatus?, bundle: Bundle?) {
            AppLogger.debug(logTag, "onFailure", "onFailure callback for subscribePrediction with status: " +
                    status?.name)
        }
    }
}
