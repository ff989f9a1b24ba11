/*
 * Streams audio chunks to a live transcription service and passes its replies on. bindToService
 * stores the callback, starts the binding and forwards each connection state to that callback.
 * applyLiveTranscription then wraps each chunk in a message whose replies return through onResult
 * and onError to the stored callback. Replies arriving while no callback is stored are dropped.
 * Status and version come from the data provider and don't depend on binding.
 */
package com.motorola.aiservices.sdk.livetranscription

import io.reactivex.rxjava3.disposables.Disposable
import android.content.Context
import android.util.Log
import com.motorola.aiservices.controller.livetranscription.model.LiveTranscriptionParams
import com.motorola.aiservices.controller.livetranscription.model.LiveTranscriptionResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.livetranscription.callback.LiveTranscriptionCallback
import com.motorola.aiservices.sdk.livetranscription.message.LiveTranscriptionMessagePreparing
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider
import java.nio.ByteBuffer

/**
 * [LiveTranscriptionModel] is a class that handles the use cases for generating text
 * @param context a [Context] object.
 */
internal class LiveTranscriptionModel(private val context: Context) {
  private val connection: AiServiceConnectionMessengerImpl = AiServiceConnectionMessengerImpl(context)
  private val messagePreparing = LiveTranscriptionMessagePreparing()
  private val dataProvider = AiServiceDataProvider(context)
  private var connectObservable: Disposable? = null
  /**
   * Only bindToService assigns this and nothing clears it, so replies arriving after
   * unbindFromService still reach the last callback.
   */
  private var liveTranscriptionCallback: LiveTranscriptionCallback? = null

  private fun onError(info: ErrorInfo?) {
    liveTranscriptionCallback?.onLiveTranscriptionError(info)
  }

  private fun onResult(result: LiveTranscriptionResult?) {
    // A non-null finalTranscription wins; otherwise partialTranscription is passed on, and it is
    // null when result itself is null.
    result?.finalTranscription?.let {
      liveTranscriptionCallback?.onFinalLiveTranscriptionResult(it)
    } ?: run {
      liveTranscriptionCallback?.onLiveTranscriptionResult(result?.partialTranscription)
    }
  }

  fun applyLiveTranscription(
    buffer: ByteBuffer,
    isFirstChunk: Boolean,
  ) {
    // array() returns the whole backing array, ignoring position and limit, and throws for buffers
    // without an accessible array, such as direct or read-only ones.
    val byteArray = buffer.array()
    val message = messagePreparing.prepareMessage(
      input = LiveTranscriptionParams(
        byteArray = byteArray,
        isFirstChunk = isFirstChunk,
      ),
      onResult = ::onResult,
      onError = ::onError,
      context = context,
    )
    // When binder is null the chunk is not sent and no error is reported.
    connection.binder?.send(message)
  }

  fun bindToService(
    callback: LiveTranscriptionCallback,
    developerMode: Boolean = false,
    userType: Int? = null,
  ) {
    this.liveTranscriptionCallback = callback
    connection.bindToService(UseCase.LIVE_TRANSCRIPTION.intent, developerMode, userType)
    // Disposing the earlier subscription first stops repeated binds from leaving old callbacks
    // subscribed to state updates.
    connectObservable?.dispose()
    connectObservable = connection.state.subscribe({ callback.onBindResult(it) }) { e ->
      Log.e(Logger.tag, "Exception on bind state update: ${e.message}")
    }
  }

  fun getStatus(): AiStatus {
    return dataProvider.getModelStatus(UseCase.LIVE_TRANSCRIPTION).status
  }

  fun getVersion(): String {
    return dataProvider.getModelVersion(UseCase.LIVE_TRANSCRIPTION).version
  }

  fun unbindFromService() {
    liveTranscriptionCallback?.onBindResult(AIConnectionState.DISCONNECTED)
    connection.unbindFromService()
    connectObservable?.dispose()
  }
}
