package com.motorola.aiservices.sdk.offlineaudiotranscribe.connection

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Message
import callback.DualArgCallback
import callback.SingleArgCallback
import com.motorola.aiservices.controller.offlineaudiotranscribe.model.WhisperResult
import com.motorola.aiservices.sdk.R
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

/**
 * Takes every reply to one transcription request, which may get several: progress, partial
 * results of a stream, the final result (in the reply, or as the Uri of a JSON file when it is
 * long), and errors, a stream's told apart from a whole file's.
 */
internal class OfflineAudioTranscribeResponseHandler(
    private val onResult: SingleArgCallback<WhisperResult?>,
    private val onPartialResult: SingleArgCallback<Triple<Uri?, Boolean, Boolean>>,
    private val onUriResult: SingleArgCallback<Uri?>,
    private val onProgress: SingleArgCallback<Int?>,
    private val onError: SingleArgCallback<ErrorInfo>,
    private val onParallelError: DualArgCallback<ErrorInfo, Boolean?>,
    private val context: Context
) : ModelHandler(context) {

    /** The replies beyond ModelHandler's success, error and overload. */
    override fun handleMessage(message: Message) {
        val data = message.data
        data.classLoader = WhisperResult::class.java.classLoader
        when (message.what) {
            MSG_URI_RESULT -> onUriResult(data.getParcelable(KEY_RESULT))
            MSG_PARTIAL_RESULT -> onPartialResult(
                Triple(data.getParcelable<Uri>(KEY_RESULT), data.getBoolean(KEY_FINISHED_RECORDING), data.getBoolean(KEY_DEBUG_MODE))
            )
            MSG_PROGRESS -> onProgress(data.getInt(KEY_PROGRESS))
            MSG_STREAM_ERROR -> onParallelError(
                ErrorInfo(
                    ErrorCode.getByValue(data.getInt(KEY_ERROR_CODE)),
                    data.getString(KEY_ERROR_MESSAGE) ?: context.getString(R.string.unknown_error)
                ),
                data.getBoolean(KEY_IS_DISCONNECTED)
            )
            else -> super.handleMessage(message)
        }
    }

    override fun onMessageSuccess(data: Bundle) {
        onResult(data.getParcelable(KEY_RESULT))
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    /** The service sends these; success (1), error (-1) and overload (-2) are ModelHandler's. */
    companion object {
        const val MSG_URI_RESULT = 2
        const val MSG_PARTIAL_RESULT = 3
        const val MSG_PROGRESS = 4
        const val MSG_STREAM_ERROR = -3

        /** A WhisperResult (what 1), or the Uri of a JSON file (what 2 and 3). */
        const val KEY_RESULT = "result"
        const val KEY_FINISHED_RECORDING = "finished_recording"
        const val KEY_DEBUG_MODE = "debug_mode"
        /** Percent done. */
        const val KEY_PROGRESS = "progress"
        const val KEY_ERROR_CODE = "error_code"
        const val KEY_ERROR_MESSAGE = "error_message"
        const val KEY_IS_DISCONNECTED = "is_disconnected"
    }
}
