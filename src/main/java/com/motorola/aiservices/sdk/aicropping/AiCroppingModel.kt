package com.motorola.aiservices.sdk.aicropping

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.motorola.aiservices.controller.aicropping.model.AiCroppingParams
import com.motorola.aiservices.controller.aicropping.model.AiCroppingResult
import com.motorola.aiservices.sdk.aicropping.callback.AiCroppingCallback
import com.motorola.aiservices.sdk.aicropping.message.AiCroppingMessagePreparing
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

/**
 * @constructor
 * The AiCroppingModel constructor creates a model instance with connection to the AI Cropping
 * service, the usecase context included and the provider connected to the data acquisition
 *
 * @param context: Context object to be passed by the usecase
 *
 */
class AiCroppingModel constructor(private val context: Context) {

  /**
   * The local connection to the AI Services App
   */
  private val connection = AiServiceConnectionMessengerImpl(context = context)

  /**
   * The local usecase message builder to communicate with the AI Services App
   */
  private val messagePreparing = AiCroppingMessagePreparing()

  /**
   * The local provider that gives access to the data feed from AI Services App
   */
  private val dataProvider = AiServiceDataProvider(context = context)

  /**
   * The subscription to the connection status
   */
  private var connectObservable: Disposable? = null

  /**
   * The input request
   */
  private var modelInput: AiCroppingParams? = null

  /**
   *  The AI Cropping callback implemented by the user of this UseCase so
   *  the AI events are notified to it
   */
  private var aiCroppingCallback: AiCroppingCallback? = null

  /**
   * Keys of the cropped-image map passed to the callback; a blank default bitmap uses key 0.
   */
  companion object {
    const val TYPE_PORTRAIT = 1
    const val TYPE_LANDSCAPE = 2

    private const val DEFAULT_WIDTH = 800
    private const val DEFAULT_HEIGHT = 600
  }

  /**
   * Binds to the AI Cropping service after providing the necessary callback.
   * Your registered callback will be notified with [AIConnectionState]
   *
   * @param callback the callback to be implemented by each caller
   * @param silentBinding the boolean value which is passed from UseCases to the connection
   * @param waitTimeMs optional wait time passed to the connection, in milliseconds
   */
  fun bindToService(
      callback: AiCroppingCallback,
      silentBinding: Boolean = false,
      waitTimeMs: Int? = null
  ) {
    this.aiCroppingCallback = callback
    connection.bindToService(UseCase.AI_CROPPING.intent, silentBinding, waitTimeMs)
    connectObservable?.dispose()
    connectObservable =
        connection.state.subscribe(
            { connectionState -> callback.onBindResult(connectionState) },
            { e -> Log.e(Logger.tag, "Exception on bind state update: ${e.message}") })
  }

  /**
   * API to send an AiCroppingParams input request to the service to trigger a cropping detection;
   * the cropped bitmaps are delivered through the callback
   * @param input: the request, containing
   *    source bitmap containing the image to be cropped,
   *    outputWidth and outputHeight width and height of supported resolution,
   *    single page when set to false, the resized output dimension is doubled,
   *    resize when set to true, resize the cropped bitmap to the expected dimensions
   *      otherwise, the cropped dimensions are kept.
   */
  fun runAiCroppingPrediction(input: AiCroppingParams) {
    // Kept so onResult, which runs later, can crop the same source bitmap with the same options.
    this.modelInput = input
    val message =
        messagePreparing.prepareAiCroppingPredictionMessage(
            input, ::onResult, ::onError, context)
    // When the service is not bound, binder is null, so nothing is sent and no callback follows.
    connection.binder?.send(message)
  }

  /**
   *  Unbinds from service to clear connection resources and notifies with [AIConnectionState]
   */
  fun unbindFromService() {
    // The callback is told directly because the state subscription is disposed right after.
    aiCroppingCallback?.onBindResult(AIConnectionState.DISCONNECTED)
    connection.unbindFromService()
    connectObservable?.dispose()
  }

  /**
   * @return the current Status of the Ai Cropping model
   */
  fun getStatus(): AiStatus = dataProvider.getModelStatus(UseCase.AI_CROPPING).status

  /**
   * @return the version of the Ai Cropping model currently being used
   */
  fun getVersion(): String = dataProvider.getModelVersion(UseCase.AI_CROPPING).version

  private fun onError(info: ErrorInfo?) {
    aiCroppingCallback?.onAiCroppingError(info)
  }

  private fun onResult(rect: ArrayList<AiCroppingResult>?) {
    val start = System.currentTimeMillis()
    // Without a result or a pending request, a blank default bitmap is returned under key 0
    val croppedImages =
        rect?.let {
          modelInput?.let { input ->
            if (input.returnAllBbs) {
              getCroppedBitmaps(rect, input)
            } else {
              // Output aspect picks the crop; equal width and height count as portrait.
              if (input.outputWidth > input.outputHeight) {
                mapOf(TYPE_LANDSCAPE to getLandscapeBitmap(rect, input))
              } else {
                mapOf(TYPE_PORTRAIT to getPortraitBitmap(rect, input))
              }
            }
          }
        }
            ?: mapOf(
                0 to Bitmap.createBitmap(DEFAULT_WIDTH, DEFAULT_HEIGHT, Bitmap.Config.ARGB_8888))
    val end = System.currentTimeMillis()
    if (Logger.DEBUG) {
      Log.d(Logger.tag, "Total execution time to crop image in callback: ${end - start}ms")
    }
    // The raw results go along unchanged and may be null.
    aiCroppingCallback?.onAiCroppingResult(rect, croppedImages)
  }

  private fun getCroppedBitmaps(
      rect: ArrayList<AiCroppingResult>?,
      input: AiCroppingParams
  ): Map<Int, Bitmap> {
    return mapOf(
            TYPE_LANDSCAPE to getLandscapeBitmap(rect, input),
            TYPE_PORTRAIT to getPortraitBitmap(rect, input))
        .also { modelInput = null }
  }

  private fun getLandscapeBitmap(
      rect: ArrayList<AiCroppingResult>?,
      input: AiCroppingParams
  ): Bitmap {
    // A two-page output doubles the width, e.g. 800 becomes 1600 while height stays as given.
    val outputWidth = if (input.singlePage) input.outputWidth else input.outputWidth * 2
    // Entry 2 holds the landscape box, so results need at least three entries or this throws.
    val width = rect!![2].right - rect[2].left
    val height = rect[2].bottom - rect[2].top
    // The box must end inside the source bitmap; otherwise the uncropped source is returned.
    return if (rect[2].left + width <= input.bmp.width &&
        rect[2].top + height <= input.bmp.height) {
      var cropped =
          Bitmap.createBitmap(
              input.bmp,
              rect[2].left,
              rect[2].top,
              width,
              height)
      if (input.resize) {
        // Scaling is done without filtering.
        cropped = Bitmap.createScaledBitmap(cropped, outputWidth, input.outputHeight, false)
      }
      cropped
    } else {
      Log.e(
          Logger.tag,
          "Invalid result: x=${rect[2].left}, width=$width, y=${rect[2].top}, height=$height")
      input.bmp
    }
  }

  private fun getPortraitBitmap(
      rect: ArrayList<AiCroppingResult>?,
      input: AiCroppingParams
  ): Bitmap {
    // For outputs taller than wide, except when all boxes are requested, the landscape box at
    // entry 2 is used instead.
    if (input.outputHeight > input.outputWidth && !input.returnAllBbs) {
      return getLandscapeBitmap(rect, input)
    }
    // A two-page output doubles the height, e.g. 600 becomes 1200.
    val outputHeight = if (input.singlePage) input.outputHeight else input.outputHeight * 2
    // Entry 1 holds the portrait box, so results need at least two entries or this throws.
    val width = rect!![1].right - rect[1].left
    val height = rect[1].bottom - rect[1].top
    // The box must end inside the source bitmap; otherwise the uncropped source is returned.
    return if (rect[1].left + width <= input.bmp.width &&
        rect[1].top + height <= input.bmp.height) {
      var cropped =
          Bitmap.createBitmap(
              input.bmp,
              rect[1].left,
              rect[1].top,
              width,
              height)
      if (input.resize) {
        cropped = Bitmap.createScaledBitmap(cropped, outputHeight, input.outputWidth, false)
      }
      cropped
    } else {
      Log.e(
          Logger.tag,
          "Invalid result: x=${rect[1].left}, width=$width, y=${rect[1].top}, height=$height")
      input.bmp
    }
  }
}
