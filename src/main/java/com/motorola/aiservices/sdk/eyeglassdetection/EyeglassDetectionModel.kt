package com.motorola.aiservices.sdk.eyeglassdetection

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import io.reactivex.rxjava3.disposables.Disposable
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.eyeglassdetection.callback.EyeglassDetectionCallback
import com.motorola.aiservices.sdk.eyeglassdetection.message.EyeglassDetectionMessagePreparing
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

/**
 * [EyeglassDetectionModel] is responsible for communicating with AI Services to apply eyeglass detection operation to given bitmap image.
 */
class EyeglassDetectionModel(private val context: Context) {
    private val connection = AiServiceConnectionMessengerImpl(context)
    private val messagePreparing = EyeglassDetectionMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)
    private var connectObservable: Disposable? = null

    private var eyeglassDetectionCallback: EyeglassDetectionCallback? = null
    /**
     * Results and errors are dropped while no callback is set, that is, before bindToService has
     * been called.
     */
    private fun onResult(result: Float?) {
        eyeglassDetectionCallback?.onEyeglassDetectionResult(result)
    }

    private fun onError(errorInfo: ErrorInfo?) {
        eyeglassDetectionCallback?.onEyeglassDetectionError(errorInfo)
    }

    /**
     * Method that sends message with bundle containing shared memory
     * representation of image to AI Services for further processing.
     *
     * @param param bitmap image with input data
     */
    fun applyEyeglassDetection(param: Bitmap) {
        val message = messagePreparing.prepareEyeglassDetectionMessage(
            param,
            ::onResult,
            ::onError,
            context
        )
        // If binder is null, the message is not sent and neither callback is invoked, so the
        // caller gets no result or error.
        connection.binder?.send(message)
    }

    /**
     * Method used to bind to AI Services.
     *
     * @param callback callback to handle results
     */
    fun bindToService(callback: EyeglassDetectionCallback) {
        // The callback is stored before binding so that replies to later requests have a target.
        this.eyeglassDetectionCallback = callback
        connection.bindToService(UseCase.EYEGLASS_DETECTION.intent)
        connectObservable?.dispose()
        // The subscription is kept so that unbindFromService can call dispose() on it.
        connectObservable = connection.state
            .subscribe(
                { callback.onBindResult(it) },
                { Log.e(Logger.tag, "Exception on bind state update: ${it.message}") }
            )
    }

    /**
     * Method to unbind from AI Services.
     */
    fun unbindFromService() {
        // DISCONNECTED is reported directly before unbinding. The callback stays set afterwards,
        // so late replies still reach it.
        eyeglassDetectionCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        // This is null if bindToService never ran, in which case nothing is called.
        connectObservable?.dispose()
    }

    /**
     * Method that returns status of eyeglass detection model.
     *
     * @return status of eyeglass detection model
     */
    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.EYEGLASS_DETECTION).status
    }

    /**
     * Method that returns version of eyeglass detection model.
     *
     * @return version of eyeglass detection model
     */
    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.EYEGLASS_DETECTION).version
    }
}
