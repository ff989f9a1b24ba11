/*
 * Routes three requests (enable, disable and current prediction) either to an app-usage model from
 * the AI services SDK or, when that service is not enabled, to a request built by
 * PredictionClientFactory. On the service path the caller's callback is parked in one shared slot
 * and the model is bound. Once the bind reports CONNECTED, serviceCallback picks the SDK call from
 * the callback's runtime type. Each result or error handler forwards to the parked callback,
 * unbinds the model and clears the slot, so a newer request replaces any older pending callback.
 * All shared state is read and written under one lock.
 */
package app.usage.prediction

import android.content.Context
import app.feature.AiFeatureChecker
import app.logging.AppLogger
import app.prediction.PredictionClientFactory
import com.motorola.aiservices.controller.appusage.model.PredictedApp
import com.motorola.aiservices.sdk.appusage.AppUsageModel
import com.motorola.aiservices.sdk.appusage.callback.AppUsageCallback
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import java.util.ArrayList
import java.util.HashMap

/**
 * Binds to the AI services app-usage model, runs the request matching the current
 * callback type and hands the result to that callback before unbinding again.
 */
object PredictionManager {
    private val TAG: String = PredictionManager::class.java.simpleName

    /**
     * Created by the first request that takes the service path and reused afterwards, so the
     * Context passed to later calls is not used to build a new model.
     */
    private var appUsageModel: AppUsageModel? = null
    /**
     * Single slot for the pending request: it is set before binding and reset to null by every
     * terminal handler, so SDK events arriving after a reset reach no one.
     */
    private var callback: PredictionRequestCallback? = null

    /**
     * Guards appUsageModel and callback between caller threads and SDK callbacks; every public
     * method and every serviceCallback handler holds it for its whole body.
     */
    private val lock = Any()

    /**
     * The request actually issued on the service path is chosen later in onBindResult from the
     * callback's type, not by this method; a null callback still binds but triggers no request.
     * Exceptions are logged and swallowed, so the only failure signal a caller gets is through the
     * callback.
     */
    fun enablePrediction(context: Context, callback: PredictionRequestCallback?) {
        synchronized(lock) {
            try {
                // When isSupported() returns true, nothing is requested and the callback is never
                // invoked.
                if (AiFeatureChecker.isSupported()) {
                    AppLogger.warn(TAG, "Skip enablePrediction")
                    return
                }
                if (AiFeatureChecker.isAiServiceEnabled()) {
                    this.callback = callback
                    if (appUsageModel == null) {
                        appUsageModel = AppUsageModel(context)
                    }
                    // Binding is asynchronous and work continues in serviceCallback.onBindResult;
                    // repeated calls bind the same model instance again.
                    appUsageModel?.bindToService(serviceCallback, false, null)
                    return
                }
                // Path taken when the AI service is disabled: the callback is not stored and is
                // never invoked here.
                PredictionClientFactory
                    .create(PredictionClientFactory.RequestType.ENABLE_PREDICTION)
                    .submitRequest()
            } catch (e: Exception) {
                AppLogger.error(TAG, "enablePrediction", e)
            }
        }
    }

    /**
     * Same flow as enablePrediction, but an UnsubscribeCallback makes onBindResult call
     * unsubscribe().
     */
    fun disablePrediction(context: Context, callback: UnsubscribeCallback) {
        synchronized(lock) {
            try {
                if (AiFeatureChecker.isSupported()) {
                    AppLogger.warn(TAG, "Skip disablePrediction")
                    return
                }
                if (AiFeatureChecker.isAiServiceEnabled()) {
                    this.callback = callback
                    if (appUsageModel == null) {
                        appUsageModel = AppUsageModel(context)
                    }
                    appUsageModel?.bindToService(serviceCallback, false, null)
                    return
                }
                PredictionClientFactory
                    .create(PredictionClientFactory.RequestType.DISABLE_PREDICTION)
                    .submitRequest()
            } catch (e: Exception) {
                AppLogger.error(TAG, "disablePrediction", e)
            }
        }
    }

    /**
     * Same flow as enablePrediction; only the fallback request type differs, and the bound path
     * again depends on the callback's type.
     */
    fun getCurrentPrediction(context: Context, callback: PredictionRequestCallback?) {
        synchronized(lock) {
            try {
                if (AiFeatureChecker.isSupported()) {
                    AppLogger.warn(TAG, "Skip getCurrentPrediction")
                    return
                }
                if (AiFeatureChecker.isAiServiceEnabled()) {
                    this.callback = callback
                    if (appUsageModel == null) {
                        appUsageModel = AppUsageModel(context)
                    }
                    appUsageModel?.bindToService(serviceCallback, false, null)
                    return
                }
                PredictionClientFactory
                    .create(PredictionClientFactory.RequestType.GET_CURRENT_PREDICTION)
                    .submitRequest()
            } catch (e: Exception) {
                AppLogger.error(TAG, "getCurrentPrediction", e)
            }
        }
    }

    /**
     * One shared instance receives every SDK event for the model, so each event is credited to
     * whatever callback sits in the slot at that moment.
     */
    private val serviceCallback = object : AppUsageCallback() {
        override fun onBindResult(aiConnectionState: AIConnectionState) {
            synchronized(lock) {
                try {
                    AppLogger.info(TAG, "onBindResult", "AIConnectionState = $aiConnectionState")

                    // The type checks are independent ifs, so a callback that is an instance of
                    // several of these types issues each matching request in this order. Any state
                    // other than CONNECTED or ERROR is only logged and leaves the slot set.
                    if (aiConnectionState == AIConnectionState.CONNECTED) {
                        callback?.let {
                            if (it is SubscribeCallback) {
                                appUsageModel?.subscribe()
                            }
                            if (it is UnsubscribeCallback) {
                                appUsageModel?.unsubscribe()
                            }
                            if (it is PredictCallback) {
                                appUsageModel?.predict(System.currentTimeMillis())
                            }
                        }
                    }
                    // On ERROR the client is told, the model is unbound and the slot is cleared,
                    // which ends the request.
                    if (aiConnectionState == AIConnectionState.ERROR) {
                        callback?.onError()
                        appUsageModel?.unbindFromService()
                        callback = null
                    }
                } catch (e: Exception) {
                    AppLogger.error(TAG, "onBindResult", e)
                }
            }
        }

        override fun onPermissionError(errorInfo: ErrorInfo?) {
            synchronized(lock) {
                try {
                    errorInfo?.let {
                        AppLogger.error(TAG, "onPermissionError", it.message)
                    }
                    callback?.onError()
                    appUsageModel?.unbindFromService()
                    callback = null
                } catch (e: Exception) {
                    AppLogger.error(TAG, "onPermissionError", e)
                }
            }
        }

        // The permission map is forwarded unchanged, and the callback's HashMap<*, *> parameter
        // accepts it.
        override fun onPermissionsResult(permissions: HashMap<String, Int>) {
            synchronized(lock) {
                try {
                    AppLogger.error(TAG, "onPermissionsResult", "permissions = $permissions")
                    callback?.onPermissionsResult(permissions)
                    appUsageModel?.unbindFromService()
                    callback = null
                } catch (e: Exception) {
                    AppLogger.error(TAG, "onPermissionError", e)
                }
            }
        }

        // For example, a predictedApps list of size 3 is logged as size = 3, and the same list
        // object is then handed to the callback before unbinding.
        override fun onPredict(
            peStatus: AppUsageStatus,
            predictedApps: ArrayList<PredictedApp>
        ) {
            synchronized(lock) {
                try {
                    AppLogger.info(
                        TAG, "onPredict",
                        "AppUsageStatus = ${peStatus}, size = ${predictedApps.size}"
                    )
                    callback?.onPredict(peStatus, predictedApps)
                    // Unbinding after delivery holds the service connection only for one request,
                    // so the next request binds again.
                    appUsageModel?.unbindFromService()
                    callback = null
                } catch (e: Exception) {
                    AppLogger.error(TAG, "onPredict", e)
                }
            }
        }

        override fun onPredictError(errorInfo: ErrorInfo?) {
            synchronized(lock) {
                try {
                    errorInfo?.let {
                        AppLogger.error(TAG, "onPredictError", it.message)
                    }
                    callback?.onError()
                    appUsageModel?.unbindFromService()
                    callback = null
                } catch (e: Exception) {
                    AppLogger.error(TAG, "onPredictError", e)
                }
            }
        }

        // permissions may be null and is passed through as it is.
        override fun onSubscribe(
            appUsageStatus: AppUsageStatus,
            permissions: HashMap<String, Int>?
        ) {
            synchronized(lock) {
                try {
                    AppLogger.debug(TAG, "onSubscribe = $appUsageStatus, permissions = $permissions")
                    callback?.onSubscribe(appUsageStatus, permissions)
                    appUsageModel?.unbindFromService()
                    callback = null
                } catch (e: Exception) {
                    AppLogger.error(TAG, "onSubscribe", e)
                }
            }
        }

        override fun onSubscribeError(errorInfo: ErrorInfo?) {
            synchronized(lock) {
                try {
                    errorInfo?.let {
                        AppLogger.error(TAG, "onSubscribeError", it.message)
                    }
                    callback?.onError()
                    appUsageModel?.unbindFromService()
                    callback = null
                } catch (e: Exception) {
                    AppLogger.error(TAG, "onSubscribeError", e)
                }
            }
        }

        override fun onUnsubscribe(peStatus: AppUsageStatus) {
            synchronized(lock) {
                try {
                    AppLogger.error(TAG, "onUnsubscribe","AppUsageStatus = $peStatus")
                    callback?.onUnsubscribe(peStatus)
                    appUsageModel?.unbindFromService()
                    callback = null
                } catch (e: Exception) {
                    AppLogger.error(TAG, "onUnsubscribe", e)
                }
            }
        }

        override fun onUnsubscribeError(errorInfo: ErrorInfo?) {
            synchronized(lock) {
                try {
                    errorInfo?.let {
                        AppLogger.error(TAG, "onUnsubscribeError", it.message)
                    }
                    callback?.onError()
                    appUsageModel?.unbindFromService()
                    callback = null
                } catch (e: Exception) {
                    AppLogger.error(TAG, "onPermissionError", e)
                }
            }
        }
    }
}
