// Stand-in for the AI service app's fake-voice model: answers FakeVoiceDetectionModel's requests.
package com.motorola.aiservices.standin

import android.content.Context
import android.net.Uri
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.fakevoicedetection.model.FakeVoiceDetectionResult
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import kotlin.math.abs

/**
 * Judges a WAV recording shared by a content Uri: a voice whose loudness stays unnaturally even
 * from one 20 ms frame to the next is synthetic. The score is the share of such steps.
 */
class FakeVoiceDetectionProtocol : Protocol {
    override val useCases = setOf(UseCase.FAKE_VOICE_DETECTION)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != MSG_FAKE_VOICE_DETECTION) return false
        val audio = readWav(context, Uri.parse(request.data.getString("content").orEmpty()))
        val voiced = audio?.frameLevels.orEmpty().filter { it >= Pcm.VOICE_LEVEL }
        if (voiced.size < 2) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No voice in a readable 16-bit PCM WAV recording")
            return true
        }
        val steps = voiced.zipWithNext()
        val score = steps.count { (a, b) -> abs(a - b) < EVEN * maxOf(a, b) }.toFloat() / steps.size
        replySuccess(request, bundleOf("content" to FakeVoiceDetectionResult(score > 0.5f, score)))
        return true
    }

    private companion object {
        const val MSG_FAKE_VOICE_DETECTION = 1
        /** Frames closer in level than this share are even. */
        const val EVEN = 0.02
    }
}
