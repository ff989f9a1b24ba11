/*
 * Wraps a bound transcription service for two kinds of request: whole-file transcription and
 * streamed recording chunks. Each audio file is turned into a readable content Uri by
 * createUriWithReadPermission, wrapped in WhisperParams and sent as a message. That message's
 * callbacks (onResult, onUriResult, onPartialResult, onProgressUpdated, onError, onParallelError)
 * route back into this class and on to the one OfflineAudioTranscribeCallback stored by
 * bindToService. The isRunning flag admits one file transcription at a time, while
 * finishedRecording and finishedPartialTranscription track the stream so a disconnect mid-stream
 * can be reported separately. bindToService must come first, because every send goes through
 * connection.binder and is dropped while it is null.
 */
package com.motorola.aiservices.sdk.offlineaudiotranscribe

import io.reactivex.rxjava3.disposables.Disposable

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

import androidx.core.content.FileProvider

import com.google.gson.Gson
import com.google.gson.JsonParser
import com.motorola.aiservices.controller.offlineaudiotranscribe.model.Language
import com.motorola.aiservices.controller.offlineaudiotranscribe.model.WhisperParams
import com.motorola.aiservices.controller.offlineaudiotranscribe.model.WhisperResult
import com.motorola.aiservices.sdk.R
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.connection.AiServiceConnectionMessengerImpl
import com.motorola.aiservices.sdk.core.extensions.compareVersions
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.model.AiStatus
import com.motorola.aiservices.sdk.model.UseCase
import com.motorola.aiservices.sdk.offlineaudiotranscribe.callback.OfflineAudioTranscribeCallback
import com.motorola.aiservices.sdk.offlineaudiotranscribe.message.OfflineAudioTranscribeMessagePreparing
import com.motorola.aiservices.sdk.provider.AiServiceDataProvider

import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStreamReader
import java.nio.ByteBuffer

class OfflineAudioTranscribeModel(
    private val context: Context
) {
    /**
     * Holds the service binding; its binder is null until bound, and its state stream drives the
     * listener set up in bindToService.
     */
    private val connection = AiServiceConnectionMessengerImpl(context)

    /**
     * Subscription to connection state, disposed on every rebind and on unbind.
     */
    private var connectObservable: Disposable? = null

    /**
     * True from the moment a file request is accepted until onError, onResult or onUriResult ends
     * that run.
     */
    private var isRunning = false
    /**
     * Overwritten on every sendRecordingStream call with that call's flag.
     */
    private var finishedRecording = false
    /**
     * Cleared by a non-final chunk and set by a partial result marked finished; together with
     * finishedRecording it decides whether a disconnect is reported through onParallelError.
     */
    private var finishedPartialTranscription = false

    private val messagePreparing = OfflineAudioTranscribeMessagePreparing()
    private val dataProvider = AiServiceDataProvider(context)
    /**
     * Set by bindToService; every result and error path forwards through it, so nothing is
     * delivered before binding.
     */
    private var offlineAudioTranscribeCallback: OfflineAudioTranscribeCallback? = null

    /**
     * Stores the callback, requests the binding and replaces any earlier state subscription. Every
     * state, including connected ones, ends up at onBindResult after any disconnect error has been
     * reported.
     */
    fun bindToService(callback: OfflineAudioTranscribeCallback, onlyIsManagedCheck: Boolean = false, callingUid: Int? = null) {
        // Clears a run flag left from an earlier binding so applyOfflineAudioTranscribe accepts
        // requests again.
        isRunning = false
        offlineAudioTranscribeCallback = callback
        connection.bindToService(UseCase.WHISPER.intent, onlyIsManagedCheck, callingUid)
        // Disposing before resubscribing keeps repeated binds from stacking listeners that would
        // each report every state.
        connectObservable?.dispose()
        connectObservable = connection.state.subscribe(
            {
                // Keeps one disconnect from being reported twice: when a running file
                // transcription already got onError, the parallel error is skipped.
                var triggerErrorOnParallel = true
                if (it == AIConnectionState.DISCONNECTED && isRunning()) {
                    triggerErrorOnParallel = false
                    onError(ErrorInfo(ErrorCode.SERVICE_KILLED, context.getString(R.string.transcription_service_stopped)))
                }
                // Example: finishedRecording true but finishedPartialTranscription false, meaning
                // the last chunk was sent but its final partial result has not arrived, still
                // counts as unfinished and is reported with isDisconnected true.
                if (it == AIConnectionState.DISCONNECTED && (!finishedRecording || !finishedPartialTranscription) && triggerErrorOnParallel) {
                    onParallelError(ErrorInfo(ErrorCode.SERVICE_KILLED, context.getString(R.string.transcription_service_stopped)), true)
                }
                callback.onBindResult(it)
            }, {
                Log.e(Logger.tag, "Exception on bind state update: ${it.message}")
            }
        )
    }

    /**
     * Returns true only when the request was handed to the binder; false when another run is
     * active, the Uri could not be read, or there is no binder.
     */
    fun applyOfflineAudioTranscribe(
        audioFile: File,
        language: Language? = null,
        skipVad: Boolean = false
    ): Boolean {
        // Only one file transcription runs at a time. isRunning is cleared by onError, onResult
        // or onUriResult, or here when nothing is sent.
        if (!isRunning) {
            isRunning = true
            // On an unreadable Uri this calls onError, which resets isRunning, and returns
            // Uri.EMPTY; nothing is sent then.
            val uri = createUriWithReadPermission(audioFile)
            if (uri == Uri.EMPTY) return false
            // A null language falls back to Language.SPANISH.
            val whisperParams = WhisperParams(
                uri = uri, language = language ?: Language.SPANISH, handleAudioContext = true
            )
            val offlineAudioTranscribeMessage =
                messagePreparing.prepareOfflineAudioTranscribeMessage(
                    whisperParams, skipVad, ::onResult, ::onPartialResult, ::onUriResult, ::onProgressUpdated, ::onError, ::onParallelError, context
                )
            // Without a bound service the request cannot be sent, so the run ends here.
            connection.binder?.send(offlineAudioTranscribeMessage) ?: return false.also { isRunning = false }
            return true
        } else {
            Log.e(
                Logger.tag,
                "Ignoring this transcription request. There's already a transcription running"
            )
            return false
        }
    }

    fun getStatus(): AiStatus {
        return dataProvider.getModelStatus(UseCase.WHISPER).status
    }

    fun getVersion(): String {
        return dataProvider.getModelVersion(UseCase.WHISPER).version
    }

    /**
     * Answers through onSupportedLanguagesResult, not a return value. When compareVersions gives
     * zero or less against MODEL_VERSION_1_6_0_0, the list is built locally from every Language,
     * e.g. ENGLISH becomes "en". Otherwise the service is asked, and without a binder nothing is
     * sent and no callback follows.
     */
    fun getSupportedLanguages() {
        if (compareVersions(getVersion(), MODEL_VERSION_1_6_0_0) <= 0) {
            val supportedLanguages = Language.values().map {
                return@map toShort(it)
            }.toList()
            onSupportedLanguagesResult(supportedLanguages)
        } else {
            val supportedLanguagesMessage = messagePreparing.prepareGetSupportedLangsMessage(
                ::onSupportedLanguagesResult, ::onError, context
            )
            connection.binder?.send(supportedLanguagesMessage)
        }
    }

    /**
     *  Notifies the callback of the disconnection, unbinds from the service
     *  and disposes the connection state listener.
     */
    fun unbindFromService() {
        offlineAudioTranscribeCallback?.onBindResult(AIConnectionState.DISCONNECTED)
        connection.unbindFromService()
        connectObservable?.dispose()
    }

    fun isRunning() = isRunning

    /**
     * Builds a FileProvider Uri with the app's package name as authority, grants the app read
     * access and probes the Uri by opening it. Only after a successful probe is read access
     * granted to the other package named below and the Uri returned.
     */
    private fun createUriWithReadPermission(file: File): Uri {
        // getUriForFile throws IllegalArgumentException for a file outside the paths configured
        // for this authority; that exception reaches the caller.
        val source = FileProvider.getUriForFile(context, context.packageName, file)
        context.grantUriPermission(context.packageName, source, Intent.FLAG_GRANT_READ_URI_PERMISSION)

//        The generated Uri is functional depending on the file path in the client, so we check it. Otherwise, return an empty Uri.
        if (isUriFunctional(source)) {
            val destination = FileProvider.getUriForFile(context, context.packageName, file)
            context.grantUriPermission("com.motorola.aiservices", destination, Intent.FLAG_GRANT_READ_URI_PERMISSION)
            return destination
        } else {
            onError(ErrorInfo(ErrorCode.URI_NOT_FUNCTIONAL, "Uri is not properly working, please check your implementation"))
            return Uri.EMPTY
        }
    }

    /**
     * Opens and at once closes a stream as a probe; FileNotFoundException maps to false, and other
     * exceptions propagate.
     */
    private fun isUriFunctional(uri: Uri): Boolean {
        return try {
            val inputStream = context.contentResolver.openInputStream(uri)
            inputStream?.close()
            true
        } catch (e: FileNotFoundException) {
            false
        }
    }

    /**
     * Ends the current file run so a new request can start, then forwards to the callback; a
     * failed Uri probe in createUriWithReadPermission also lands here.
     */
    internal fun onError(errorInfo: ErrorInfo) {
        Log.i(Logger.tag, "onOfflineAudioTranscribeError")
        isRunning = false
        offlineAudioTranscribeCallback?.onOfflineAudioTranscribeError(errorInfo)
    }

    /**
     * Unlike onError it leaves isRunning alone, so a stream error does not end a file run;
     * isDisconnected is true when raised by the connection listener.
     */
    internal fun onParallelError(errorInfo: ErrorInfo, isDisconnected: Boolean?) {
        Log.i(Logger.tag, "onParallelError")
        offlineAudioTranscribeCallback?.onPartialTranscriptionError(errorInfo, isDisconnected)
    }

    /**
     * The Triple carries the result Uri, whether recording has finished, and a debug flag; a null
     * Uri becomes Uri.EMPTY before parsing.
     */
    internal fun onPartialResult(result: Triple<Uri?, Boolean, Boolean>)  {
        Log.i(Logger.tag, "onPartialResult")

        val uri = result.first ?: Uri.EMPTY
        val finishedRecording = result.second
        val debugMode = result.third

        val parsedResult = toWhisperResult(uri, context)

        // Marks the final partial result as arrived, so with finishedRecording also true a later
        // disconnect is no longer reported as a parallel error.
        if (finishedRecording) {
            this@OfflineAudioTranscribeModel.finishedPartialTranscription = true
        }

        offlineAudioTranscribeCallback?.onPartialTranscriptionUpdated(
            parsedResult.transcription,
            parsedResult.timestamps,
            debugMode,
            finishedRecording,
        )
    }

    internal fun onProgressUpdated(progress: Int?) {
        Log.i(Logger.tag, "onProgressUpdated")
        offlineAudioTranscribeCallback?.onProgressUpdated(progress)
    }

    /**
     * Accepted only while a run is active, so whichever of onResult and onUriResult arrives first
     * ends the run and a later one is dropped.
     */
    internal fun onResult(result: WhisperResult?) {
        if (isRunning) {
            Log.i(Logger.tag, "onOfflineAudioTranscribeResult")
            isRunning = false
            offlineAudioTranscribeCallback?.onOfflineAudioTranscribeResult(result?.transcription, result?.timestamps)
        } else {
            if (Logger.DEBUG) Log.d(Logger.tag, "Received result from Uri, ignoring this.")
        }
    }

    internal fun onUriResult(uri: Uri?) {
        Log.i(Logger.tag, "onOfflineAudioTranscribeResult with Uri")
        if (isRunning) {
            isRunning = false
            val parsedResult = toWhisperResult(uri ?: Uri.EMPTY, context)
            offlineAudioTranscribeCallback?.onOfflineAudioTranscribeResult(parsedResult.transcription, parsedResult.timestamps)
        } else {
            if (Logger.DEBUG) Log.d(Logger.tag, "Received result, ignoring this Uri.")
        }
    }

    internal fun onSupportedLanguagesResult(languages: List<String>) {
        offlineAudioTranscribeCallback?.onGetSupportedLanguagesResult(languages)
    }

    /**
     * The when is exhaustive over Language, so a new enum constant will not compile until it gets
     * a short code here.
     */
    private fun toShort(language: Language)  = when (language) {
        Language.ENGLISH -> SHORT_ENGLISH
        Language.SPANISH -> SHORT_SPANISH
        Language.FRENCH -> SHORT_FRENCH
        Language.CHINESE -> SHORT_CHINESE
    }

    /**
     * Reads the whole Uri as text and deserializes it. If either field comes back null, the first
     * two entries of the JSON object, in order, are taken as transcription and timestamps; e.g.
     * {"a":"hi","b":"0-1"} yields "hi" and "0-1". Fewer than two entries yields an empty
     * transcription with null timestamps.
     */
    private fun toWhisperResult(uri: Uri, context: Context): WhisperResult {
        val inputStream = context.contentResolver.openInputStream(uri)
        val bufferedReader = BufferedReader(InputStreamReader(inputStream))
        val json = bufferedReader.use { it.readText() }

        // Try standard deserialization first
        var result = Gson().fromJson(json, WhisperResult::class.java)

        // Check if the result is valid (non-null fields)
        if (result.transcription == null || result.timestamps == null) {
            if (Logger.DEBUG) Log.d(Logger.tag, "Obfuscated code, using fallback method")

            // If obfuscation is present, handle the JSON keys manually
            val jsonObj = JsonParser().parse(json).asJsonObject

            val entrySet = jsonObj.entrySet()
            val jsonValues = entrySet.toList()

            // Use values[0] and values[1] to map to the transcription and timestamps fields
            if (jsonValues.size >= 2) {
                val transcription = jsonValues[0].value.asString
                val timestamps = jsonValues[1].value.asString
                result = WhisperResult(transcription = transcription, timestamps = timestamps)
            } else {
                // Fallback to empty result if values are missing
                result = WhisperResult(transcription = "", timestamps = null)
            }
        }

        return result
    }

    /**
     * Sends one recording chunk without checking or setting isRunning, so it can run alongside a
     * file transcription. Every chunk is written to the same cache file, replacing the previous
     * one.
     */
    fun sendRecordingStream(
        audioBuffer: ByteBuffer,
        language: Language? = null,
        skipVad: Boolean = false,
        requestPartial: Boolean,
        finishedRecording: Boolean
    ) {
        // A non-final chunk marks the stream as in progress again; the final chunk leaves the flag
        // for onPartialResult to set.
        if (!finishedRecording) this@OfflineAudioTranscribeModel.finishedPartialTranscription = false
        this@OfflineAudioTranscribeModel.finishedRecording = finishedRecording

        // Convert ByteBuffer to File (WAV format)
        val tempFile = File(context.cacheDir, "partial_record.wav")
        // A zero-limit buffer skips writing, so the file keeps whatever the last write left in it.
        if (audioBuffer.limit() != 0) {
            OfflineAudioTranscribeUtils.saveByteBufferAsWav(audioBuffer, tempFile)
        }

        val uri = createUriWithReadPermission(tempFile)
        val whisperParams = WhisperParams(uri = uri, language = language ?: Language.SPANISH, handleAudioContext = true)

        // Prepare and send the message via connection
        val sendStreamMessage =
            messagePreparing.prepareSendStreamMessage(
                whisperParams, skipVad, requestPartial, finishedRecording, ::onResult, ::onPartialResult, ::onUriResult, ::onProgressUpdated, ::onError, ::onParallelError, context
            )
        // Without a binder the chunk is dropped and no callback fires.
        connection.binder?.send(sendStreamMessage)
    }

    /**
     * The short codes are the ones toShort returns; MODEL_VERSION_1_6_0_0 is the threshold
     * getSupportedLanguages compares against.
     */
    private companion object {
        const val MODEL_VERSION_1_6_0_0 = "1.6.0.0"
        const val AUTHORITY = "com.motorola.aiservices"
        const val SHORT_ENGLISH = "en"
        const val SHORT_SPANISH = "es"
        const val SHORT_FRENCH = "fr"
        const val SHORT_CHINESE = "zh"
    }
}
