// Stand-in for the AI service app's offline transcription model: answers
// OfflineAudioTranscribeModel's requests.
package com.motorola.aiservices.standin

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Message
import androidx.core.os.bundleOf
import com.google.gson.Gson
import com.motorola.aiservices.controller.offlineaudiotranscribe.model.Language
import com.motorola.aiservices.controller.offlineaudiotranscribe.model.WhisperParams
import com.motorola.aiservices.controller.offlineaudiotranscribe.model.WhisperResult
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.OfflineAudioTranscribeResponseHandler.Companion.KEY_DEBUG_MODE
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.OfflineAudioTranscribeResponseHandler.Companion.KEY_ERROR_CODE
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.OfflineAudioTranscribeResponseHandler.Companion.KEY_ERROR_MESSAGE
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.OfflineAudioTranscribeResponseHandler.Companion.KEY_FINISHED_RECORDING
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.OfflineAudioTranscribeResponseHandler.Companion.KEY_IS_DISCONNECTED
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.OfflineAudioTranscribeResponseHandler.Companion.KEY_PROGRESS
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.OfflineAudioTranscribeResponseHandler.Companion.KEY_RESULT
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.OfflineAudioTranscribeResponseHandler.Companion.MSG_PARTIAL_RESULT
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.OfflineAudioTranscribeResponseHandler.Companion.MSG_PROGRESS
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.OfflineAudioTranscribeResponseHandler.Companion.MSG_STREAM_ERROR
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.OfflineAudioTranscribeResponseHandler.Companion.MSG_URI_RESULT
import com.motorola.aiservices.sdk.offlineaudiotranscribe.connection.SupportedLanguagesResponseHandler
import java.io.File
import java.util.Locale
import kotlin.math.ceil

/**
 * Transcribes WAV files shared by Uri (see [transcript]), with progress after each second of
 * audio; with skip_vad set, the whole recording is one span instead of its voiced spans. A
 * transcription of more than [WINDOW_SECONDS] of audio comes back as the Uri of a JSON file, as
 * do a stream's partial results, which cover every chunk since the stream's last end.
 */
class WhisperProtocol : Protocol {
    override val useCases = setOf(UseCase.WHISPER)
    private var stream: Pcm? = null
    private var files = 0

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        val data = request.data.apply { classLoader = WhisperParams::class.java.classLoader }
        val audio = data.getParcelable<WhisperParams>("content")?.let { readWav(context, it.uri) }
        val skipVad = data.getBoolean("skip_vad")
        when (request.what) {
            MSG_GET_SUPPORTED_LANGUAGES ->
                replySuccess(request, Bundle().apply { putStringArrayList(SupportedLanguagesResponseHandler.KEY_RESULT, supportedLanguages()) })
            MSG_OFFLINE_AUDIO_TRANSCRIBE -> {
                if (audio == null) return true.also { replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, NO_AUDIO) }
                val seconds = ceil(audio.seconds).toInt()
                for (second in 1..seconds) reply(request, MSG_PROGRESS, bundleOf(KEY_PROGRESS to 100 * second / seconds))
                val result = transcribe(audio, skipVad)
                if (audio.seconds <= WINDOW_SECONDS) replySuccess(request, bundleOf(KEY_RESULT to result))
                else reply(request, MSG_URI_RESULT, bundleOf(KEY_RESULT to saveJson(context, result)))
            }
            MSG_PARALLEL_STREAM_TRANSCRIBE -> {
                if (audio == null) {
                    val error = bundleOf(KEY_ERROR_CODE to ErrorCode.INVALID_INPUT_PARAMS.code, KEY_ERROR_MESSAGE to NO_AUDIO)
                    return true.also { reply(request, MSG_STREAM_ERROR, error.apply { putBoolean(KEY_IS_DISCONNECTED, false) }) }
                }
                val recorded = stream?.plus(audio) ?: audio
                val finished = data.getBoolean("finished_recording")
                stream = recorded.takeUnless { finished }
                if (data.getBoolean("request_partial") || finished) {
                    val uri = saveJson(context, transcribe(recorded, skipVad))
                    reply(request, MSG_PARTIAL_RESULT, bundleOf(KEY_RESULT to uri, KEY_FINISHED_RECORDING to finished, KEY_DEBUG_MODE to false))
                }
            }
            else -> return false
        }
        return true
    }

    private fun transcribe(audio: Pcm, skipVad: Boolean): WhisperResult {
        val spans = if (skipVad) listOf(0.0 to audio.seconds) else audio.voicedSpans()
        return WhisperResult(transcript(spans), timestamps(spans))
    }

    /** The result as a JSON file in the cache, shared by its Uri. */
    private fun saveJson(context: Context, result: WhisperResult): Uri {
        val file = File(context.cacheDir, "transcription-${files++}.json")
        file.writeText(Gson().toJson(result))
        return Uri.fromFile(file)
    }

    /** The ISO 639 codes of the model's languages. */
    private fun supportedLanguages() = ArrayList(Language.values().map { language ->
        Locale.getAvailableLocales().first { it.getDisplayLanguage(Locale.ENGLISH).equals(language.name, ignoreCase = true) }.language
    })

    private fun reply(request: Message, what: Int, data: Bundle) =
        request.replyTo.send(Message.obtain(null, what).also { it.data = data })

    private companion object {
        const val MSG_OFFLINE_AUDIO_TRANSCRIBE = 1
        const val MSG_GET_SUPPORTED_LANGUAGES = 2
        const val MSG_PARALLEL_STREAM_TRANSCRIBE = 10
        /** The audio the model takes in one pass. */
        const val WINDOW_SECONDS = 30
        const val NO_AUDIO = "A readable mono 16-bit PCM WAV file is needed"
    }
}
