// Stand-in for the AI service app: the audio analysis its speech models share.
package com.motorola.aiservices.standin

import android.content.Context
import android.net.Uri
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlin.math.sqrt

/** Mono 16-bit PCM [samples] at [rate] Hz. */
internal class Pcm(private val samples: ShortArray, private val rate: Int) {
    val seconds get() = samples.size.toDouble() / rate

    /** This audio followed by [next]. */
    operator fun plus(next: Pcm) = Pcm(samples + next.samples, rate)

    /** The RMS level of each 20 ms frame. */
    val frameLevels: List<Double> by lazy {
        val frame = rate / FRAMES_PER_SECOND
        (0 until samples.size / frame).map { f ->
            sqrt((f * frame until (f + 1) * frame).sumOf { samples[it].toDouble() * samples[it] } / frame)
        }
    }

    /** The voiced spans, in seconds: frames above [VOICE_LEVEL], with pauses under 0.2 s bridged. */
    fun voicedSpans(): List<Pair<Double, Double>> {
        val spans = mutableListOf<IntRange>()
        frameLevels.forEachIndexed { i, level ->
            if (level < VOICE_LEVEL) return@forEachIndexed
            val last = spans.lastOrNull()
            if (last != null && i - last.last <= PAUSE_FRAMES) spans[spans.lastIndex] = last.first..i else spans += i..i
        }
        return spans.map { it.first.toDouble() / FRAMES_PER_SECOND to (it.last + 1).toDouble() / FRAMES_PER_SECOND }
    }

    companion object {
        const val FRAMES_PER_SECOND = 50
        const val VOICE_LEVEL = 500.0
        const val PAUSE_FRAMES = 10

        /** Raw little-endian PCM; null when the bytes are no whole samples. */
        fun of(pcm: ByteArray, rate: Int): Pcm? {
            if (pcm.isEmpty() || pcm.size % 2 != 0) return null
            return Pcm(ShortArray(pcm.size / 2).also { ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(it) }, rate)
        }

        /** The audio of a mono 16-bit PCM WAV file; null when the bytes are not one. */
        fun ofWav(wav: ByteArray): Pcm? {
            if (wav.size < 12 || String(wav, 0, 4) != "RIFF" || String(wav, 8, 4) != "WAVE") return null
            val buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN)
            var format: Triple<Int, Int, Int>? = null // channels, rate, bits
            var chunk = 12
            while (chunk + 8 <= wav.size) {
                val size = buffer.getInt(chunk + 4)
                val body = chunk + 8
                when (String(wav, chunk, 4)) {
                    "fmt " -> format = Triple(buffer.getShort(body + 2).toInt(), buffer.getInt(body + 4), buffer.getShort(body + 14).toInt())
                    "data" -> return format?.takeIf { it.first == 1 && it.third == 16 && body + size <= wav.size }
                        ?.let { of(wav.copyOfRange(body, body + size), it.second) }
                }
                chunk = body + size
            }
            return null
        }
    }
}

/** The audio of the WAV file at [uri]; null when it cannot be read or is no mono 16-bit PCM WAV. */
internal fun readWav(context: Context, uri: Uri): Pcm? =
    runCatching { context.contentResolver.openInputStream(uri)!!.use { it.readBytes() } }.getOrNull()?.let { Pcm.ofWav(it) }

/** A transcription with no speech model: one "(speech N s)" per voiced span. */
internal fun transcript(spans: List<Pair<Double, Double>>) =
    spans.joinToString(" ") { String.format(Locale.ROOT, "(speech %.1f s)", it.second - it.first) }

/** The spans' start and end times in seconds, "0.00-0.50 1.00-1.30". */
internal fun timestamps(spans: List<Pair<Double, Double>>) =
    spans.joinToString(" ") { String.format(Locale.ROOT, "%.2f-%.2f", it.first, it.second) }
