package com.motorola.aiservices.sdk.offlineaudiotranscribe

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Audio helpers of the offline transcription. */
internal object OfflineAudioTranscribeUtils {
    /** The recording format the model takes: 16 kHz, mono, 16-bit little-endian PCM. */
    const val SAMPLE_RATE = 16_000
    const val CHANNELS = 1
    const val BITS_PER_SAMPLE = 16

    /** Writes the PCM bytes of [buffer], from its start to its limit, to [file] as a WAV file. */
    fun saveByteBufferAsWav(buffer: ByteBuffer, file: File) {
        val pcm = ByteArray(buffer.limit())
        buffer.duplicate().apply { rewind() }.get(pcm)
        val blockAlign = CHANNELS * BITS_PER_SAMPLE / 8
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + pcm.size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(CHANNELS.toShort())
            .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * blockAlign).putShort(blockAlign.toShort())
            .putShort(BITS_PER_SAMPLE.toShort())
            .put("data".toByteArray()).putInt(pcm.size)
        file.outputStream().use {
            it.write(header.array())
            it.write(pcm)
        }
    }
}
