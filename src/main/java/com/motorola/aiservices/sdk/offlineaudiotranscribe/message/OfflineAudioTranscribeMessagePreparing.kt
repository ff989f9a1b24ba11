/*
 * Builds `android.os.Message` requests for an offline audio transcription service reached through
 * a Messenger. Each method obtains a Message with its own `what` code and packs its arguments into
 * a Bundle under shared string keys. It then sets `replyTo` to a Messenger wrapping a newly built
 * response handler, which routes replies to the caller's callbacks. The caller sends the returned
 * Message, and each request gets its own handler instance, so replies to one request don't reach
 * another's callbacks.
 */
package com.motorola.aiservices.sdk.offlineaudiotranscribe.message

import android.content.Context
import android.net.Uri
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.offlineaudiotranscribe.model.Language
import com.motorola.aiservices.controller.offlineaudiotranscribe.model.WhisperParams
import com.motorola.aiservices.controller.offlineaudiotranscribe.model.WhisperResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.OfflineAudioTranscribeResponseHandler
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.SupportedLanguagesResponseHandler
import callback.DualArgCallback
import callback.SingleArgCallback

internal class OfflineAudioTranscribeMessagePreparing {

    /**
     * Builds a one-shot request carrying only the params (which may be null) and the skip-VAD
     * flag. The handler receives all six callbacks plus the context.
     */
    fun prepareOfflineAudioTranscribeMessage(
        audioFileModel: WhisperParams?,
        skipVad: Boolean,
        onResult: SingleArgCallback<WhisperResult?>,
        onPartialResult: SingleArgCallback<Triple<Uri?, Boolean, Boolean>>,
        onUriResult: SingleArgCallback<Uri?>,
        onProgress: SingleArgCallback<Int?>,
        onError: SingleArgCallback<ErrorInfo>,
        onParallelError: DualArgCallback<ErrorInfo, Boolean?>,
        context: Context
    ): Message {
        val msg = Message.obtain(null, MSG_OFFLINE_AUDIO_TRANSCRIBE)
        msg.data =
            bundleOf(CONTENT_KEY to audioFileModel, SKIP_VAD_KEY to skipVad)
        val handler = OfflineAudioTranscribeResponseHandler(
            onResult, onPartialResult, onUriResult, onProgress, onError, onParallelError, context
        )
        // The service replies through `msg.replyTo`, so this Messenger is the only path by which
        // results, progress and errors reach the callbacks.
        msg.replyTo = Messenger(handler)
        return msg
    }

    /**
     * Uses the same handler and callbacks as the one-shot request, but with a different `what`
     * code and two extra flags: `requestPartial` and `isFinishedRecording`.
     */
    fun prepareSendStreamMessage(
        audioFileModel: WhisperParams?,
        skipVad: Boolean,
        requestPartial: Boolean,
        isFinishedRecording: Boolean,
        onResult: SingleArgCallback<WhisperResult?>,
        onPartialResult: SingleArgCallback<Triple<Uri?, Boolean, Boolean>>,
        onUriResult: SingleArgCallback<Uri?>,
        onProgress: SingleArgCallback<Int?>,
        onError: SingleArgCallback<ErrorInfo>,
        onParallelError: DualArgCallback<ErrorInfo, Boolean?>,
        context: Context
    ): Message {
        val msg = Message.obtain(null, MSG_PARALLEL_STREAM_TRANSCRIBE)
        msg.data = bundleOf(
            CONTENT_KEY to audioFileModel,
            SKIP_VAD_KEY to skipVad,
            REQUEST_PARTIAL_KEY to requestPartial,
            FINISHED_RECORDING_KEY to isFinishedRecording
        )
        val handler = OfflineAudioTranscribeResponseHandler(
            onResult, onPartialResult, onUriResult, onProgress, onError, onParallelError, context
        )
        msg.replyTo = Messenger(handler)
        return msg
    }

    fun prepareGetSupportedLangsMessage(
        onResult: SingleArgCallback<List<String>>,
        onError: SingleArgCallback<ErrorInfo>,
        context: Context
    ): Message {
        val msg = Message.obtain(null, MSG_GET_SUPPORTED_LANGUAGES)
        // Even the languages query carries a `WhisperParams`, built with an empty Uri, English and
        // `true`. Its replies go to the languages handler, which has only a result and an error
        // callback.
        msg.data = bundleOf(CONTENT_KEY to WhisperParams(Uri.EMPTY, Language.ENGLISH, true))
        val handler = SupportedLanguagesResponseHandler(onResult, onError, context)
        msg.replyTo = Messenger(handler)
        return msg
    }

    companion object {
        private const val CONTENT_KEY = "content"
        private const val SKIP_VAD_KEY = "skip_vad"
        private const val REQUEST_PARTIAL_KEY = "request_partial"
        private const val FINISHED_RECORDING_KEY = "finished_recording"
        /**
         * The receiving side tells requests apart by these `what` values together with the bundle
         * keys above, so changing any of them changes what the service is asked for.
         */
        private const val MSG_OFFLINE_AUDIO_TRANSCRIBE = 1
        private const val MSG_GET_SUPPORTED_LANGUAGES = 2
        private const val MSG_PARALLEL_STREAM_TRANSCRIBE = 10
    }
}
