/*
 * Runs the fake voice detection, live transcription and offline transcription models against the
 * installed AI services package. Their audio is built by pcm(), with 16 kHz 16-bit tones for
 * speech and zeros for pauses, and is saved as WAV files by wav() where a file is needed. Each
 * model binds with a callback that turns every reply into a string in log, using bound, error, log
 * and results from ModelReplies; results(n) { ... } collects the replies to the requests in its
 * block. Expected texts carry speech spans in seconds worked out from the input lengths, and
 * non-audio input gets INVALID_INPUT_PARAMS.
 */
package com.motorola.aiservices.sdk

import com.motorola.aiservices.controller.fakevoicedetection.model.FakeVoiceDetectionResult
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.fakevoicedetection.FakeVoiceDetectionModel
import com.motorola.aiservices.sdk.fakevoicedetection.callback.FakeVoiceDetectionCallback
import com.motorola.aiservices.sdk.livetranscription.LiveTranscriptionModel
import com.motorola.aiservices.sdk.livetranscription.callback.LiveTranscriptionCallback
import com.motorola.aiservices.sdk.offlineaudiotranscribe.OfflineAudioTranscribeModel
import com.motorola.aiservices.sdk.offlineaudiotranscribe.OfflineAudioTranscribeUtils
import com.motorola.aiservices.sdk.offlineaudiotranscribe.callback.OfflineAudioTranscribeCallback
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.PI
import kotlin.math.sin

/** The speech models against the AI service stand-in: results computed from the audio, and error replies. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AudioModelsTest : ModelReplies() {
    /**
     * Lazy, so the device boots inside the first test that touches app, and every file is placed
     * in that device's cache directory.
     */
    private val app by lazy { Host.boot().also { Host.installAiServices(); Host.resetFileProviders() } }

    /** 16 kHz 16-bit PCM: a steady 400 Hz tone for each positive length in seconds, silence for each negative one. */
    private fun pcm(vararg seconds: Double): ByteBuffer {
        // The sample count is |length| times 16000, so 0.5 gives 8000 samples and -0.4 gives 6400
        // zero samples. Tone sample i is 8000·sin(2π·400·i/16000), which repeats every 40 samples
        // at an amplitude well inside the 16-bit range.
        val samples = seconds.flatMap { length ->
            List((Math.abs(length) * 16_000).toInt()) { if (length > 0) (8000 * sin(2 * PI * 400 * it / 16_000)).toInt().toShort() else 0 }
        }
        // Two little-endian bytes per sample; flip() sets the limit to what was written and the
        // position to 0, so the reader sees the whole buffer.
        return ByteBuffer.allocate(samples.size * 2).order(ByteOrder.LITTLE_ENDIAN).apply { samples.forEach { putShort(it) } }.flip() as ByteBuffer
    }

    private fun wav(name: String, vararg seconds: Double) =
        File(app.cacheDir, name).also { OfflineAudioTranscribeUtils.saveByteBufferAsWav(pcm(*seconds), it) }

    /**
     * Plain text with a .txt name, which is the input each model is expected to refuse.
     */
    private fun notAudio() = File(app.cacheDir, "notes.txt").apply { writeText("no audio") }

    @Test
    fun fakeVoiceDetectionJudgesTheRecording() {
        val model = FakeVoiceDetectionModel(app)
        model.bindToService(object : FakeVoiceDetectionCallback {
            override fun onBindResult(aiConnectionState: AIConnectionState) = bound(aiConnectionState)
            override fun onFakeVoiceDetectionResult(result: FakeVoiceDetectionResult?) { log += "$result" }
            override fun onFakeVoiceDetectionError(errorInfo: ErrorInfo?) = error(errorInfo)
        })
        val results = results(2) {
            model.applyFakeVoiceDetection(wav("voice.wav", 0.5), app)
            model.applyFakeVoiceDetection(notAudio(), app)
        }
        // A tone's loudness never changes, as no voice's does.
        assertEquals(listOf("${FakeVoiceDetectionResult(true, 1f)}", "error INVALID_INPUT_PARAMS"), results)
    }

    @Test
    fun liveTranscriptionEndsTheUtteranceAtAPause() {
        val model = LiveTranscriptionModel(app)
        model.bindToService(object : LiveTranscriptionCallback {
            override fun onBindResult(aiConnectionState: AIConnectionState) = bound(aiConnectionState)
            override fun onFinalLiveTranscriptionResult(transcription: String) { log += "final $transcription" }
            override fun onLiveTranscriptionResult(partialTranscription: String?) { log += "partial $partialTranscription" }
            override fun onLiveTranscriptionError(errorInfo: ErrorInfo?) = error(errorInfo)
        })
        val results = results(3) {
            // The 0.4 s tone gets a partial result; the 0.4 s of silence after it closes the
            // utterance, and the final repeats the same 0.4 s span.
            model.applyLiveTranscription(pcm(0.4), true)
            model.applyLiveTranscription(pcm(-0.4), false)
            // Three raw bytes are refused with INVALID_INPUT_PARAMS.
            model.applyLiveTranscription(ByteBuffer.wrap(byteArrayOf(1, 2, 3)), false)
        }
        assertEquals(listOf("partial (speech 0.4 s)", "final (speech 0.4 s)", "error INVALID_INPUT_PARAMS"), results)
    }

    /**
     * Shared by the offline tests. Every callback, a stream error with its isDisconnected flag
     * included, adds one line to log, so order and content are compared in a single assertion.
     */
    private val transcribeCallback = object : OfflineAudioTranscribeCallback {
        override fun onBindResult(aiConnectionState: AIConnectionState) = bound(aiConnectionState)
        override fun onOfflineAudioTranscribeResult(transcription: String?, timestamps: String?) { log += "$transcription | $timestamps" }
        override fun onPartialTranscriptionUpdated(transcription: String?, timestamps: String?, debugMode: Boolean, finishedRecording: Boolean) {
            log += "partial $transcription | $timestamps finished $finishedRecording"
        }
        override fun onProgressUpdated(progress: Int?) { log += "progress $progress" }
        override fun onOfflineAudioTranscribeError(errorInfo: ErrorInfo) = error(errorInfo)
        override fun onPartialTranscriptionError(errorInfo: ErrorInfo, isDisconnected: Boolean?) { log += "stream error ${errorInfo.errorCode} $isDisconnected" }
        override fun onGetSupportedLanguagesResult(languages: List<String>) { log += "languages $languages" }
    }

    @Test
    fun offlineTranscriptionOfAFileWithProgressAndTheSupportedLanguages() {
        val model = OfflineAudioTranscribeModel(app)
        // A service whose model is past 1.6.0.0 is asked for its languages.
        shadowOf(app.packageManager).getInternalMutablePackageInfo("com.motorola.aiservices").versionName = "1.7.0.0"
        model.bindToService(transcribeCallback)
        // The file holds 0.5 s of tone, 0.5 s of silence, 0.3 s of tone and 0.2 s of silence, so
        // the spans are 0.00-0.50 and 1.00-1.30; the result follows progress reports at 50 and
        // 100.
        results(3) { model.applyOfflineAudioTranscribe(wav("speech.wav", 0.5, -0.5, 0.3, -0.2)) }
        // One file at a time: the next one only once the first has its result.
        model.getSupportedLanguages()
        model.applyOfflineAudioTranscribe(notAudio())
        // log still holds the three earlier lines, so a size of five means the languages reply and
        // the refusal of the text file have both arrived.
        Host.awaitUntil { log.size == 5 }
        assertEquals(
            listOf(
                "progress 50", "progress 100", "(speech 0.5 s) (speech 0.3 s) | 0.00-0.50 1.00-1.30",
                "languages [en, es, fr, zh]", "error INVALID_INPUT_PARAMS",
            ),
            log
        )
    }

    @Test
    fun aTranscriptionThatIsNotSentDoesNotKeepTheModelBusy() {
        val model = OfflineAudioTranscribeModel(app)
        val speech = wav("speech.wav", 0.5)
        // Not bound yet: there is no service to send to.
        assertFalse(model.applyOfflineAudioTranscribe(speech))
        model.bindToService(transcribeCallback)
        // The next request is taken, not refused as one already running.
        assertEquals(listOf("progress 100", "(speech 0.5 s) | 0.00-0.50"), results(2) { assertTrue(model.applyOfflineAudioTranscribe(speech)) })
    }

    @Test
    fun offlineTranscriptionOfAStreamWithPartialResults() {
        val model = OfflineAudioTranscribeModel(app)
        model.bindToService(transcribeCallback)
        // A 0.5 s tone asked for a partial while recording goes on yields one partial with
        // finished false.
        results(1) { model.sendRecordingStream(pcm(0.5), requestPartial = true, finishedRecording = false) }
        // Each chunk's reply comes before the next chunk overwrites the shared recording file. With
        // voice activity detection skipped, the whole stream is one span.
        model.sendRecordingStream(pcm(-0.5, 0.3), skipVad = true, requestPartial = true, finishedRecording = true)
        // The second reply covers 1.3 s: the first chunk's 0.5 s plus this chunk's 0.5 s of
        // silence and 0.3 s of tone.
        Host.awaitUntil { log.size == 2 }
        // Three raw bytes come back through onPartialTranscriptionError with isDisconnected false,
        // not through the file error callback.
        model.sendRecordingStream(ByteBuffer.wrap(byteArrayOf(1, 2, 3)), requestPartial = true, finishedRecording = true)
        Host.awaitUntil { log.size == 3 }
        assertEquals(
            listOf(
                "partial (speech 0.5 s) | 0.00-0.50 finished false",
                "partial (speech 1.3 s) | 0.00-1.30 finished true",
                "stream error INVALID_INPUT_PARAMS false",
            ),
            log
        )
    }
}
