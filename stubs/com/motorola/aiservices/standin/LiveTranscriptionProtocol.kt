// Stand-in for the AI service app's live-transcription model: answers LiveTranscriptionModel's requests.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.livetranscription.model.LiveTranscriptionParams
import com.motorola.aiservices.controller.livetranscription.model.LiveTranscriptionResult
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import java.io.ByteArrayOutputStream

/**
 * Follows one utterance over its chunks of 16 kHz, 16-bit PCM: its transcript (see [transcript])
 * is partial while the voice goes on, and final once the audio ends in [END_PAUSE] seconds of
 * silence after some voice; the next chunk starts a new utterance.
 */
class LiveTranscriptionProtocol : Protocol {
    override val useCases = setOf(UseCase.LIVE_TRANSCRIPTION)
    private val utterance = ByteArrayOutputStream()

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != AUDIO_BUFFER_MSG) return false
        request.data.classLoader = LiveTranscriptionParams::class.java.classLoader
        val chunk = request.data.getParcelable<LiveTranscriptionParams>("content")
        if (chunk == null || Pcm.of(chunk.byteArray, SAMPLE_RATE) == null) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "A chunk of whole 16-bit samples is needed")
            return true
        }
        if (chunk.isFirstChunk) utterance.reset()
        utterance.write(chunk.byteArray)
        val audio = Pcm.of(utterance.toByteArray(), SAMPLE_RATE)!!
        val spans = audio.voicedSpans()
        val ended = spans.isNotEmpty() && audio.seconds - spans.last().second >= END_PAUSE
        if (ended) utterance.reset()
        val text = transcript(spans)
        replySuccess(request, bundleOf("result" to LiveTranscriptionResult(text.takeIf { ended }, text)))
        return true
    }

    private companion object {
        const val AUDIO_BUFFER_MSG = 1
        const val SAMPLE_RATE = 16_000
        const val END_PAUSE = 0.3
    }
}
