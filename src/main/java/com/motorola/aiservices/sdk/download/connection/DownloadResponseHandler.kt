/*
 * Turns download messages from the service into AiDownloadResponse values and passes them to the
 * supplied callback on the main thread. handleMessage keeps only the download-response code.
 * onResponse reads each field from the message Bundle by key. Two helpers map the integer status
 * and error codes to enums and fall back to unknown values for codes they don't recognize.
 */
package com.motorola.aiservices.sdk.download.connection

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.motorola.aiservices.annotation.HardCouplingLogic
import com.motorola.aiservices.sdk.download.model.AiDownloadError
import com.motorola.aiservices.sdk.download.model.AiDownloadResponse
import com.motorola.aiservices.sdk.download.model.AiDownloadStatus

/**
 * Handles download response messages on the main looper.
 */
internal class DownloadResponseHandler(
    private val onDownloadResponse: (AiDownloadResponse) -> Unit,
) : Handler(Looper.getMainLooper()) {

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            MSG_DOWNLOAD_RESPONSE -> onResponse(msg.data)
        }
    }

    /**
     * An unmatched code maps to UNKNOWN_ERROR; a missing key reads as 0, so it maps the same way
     * unless some error's code is 0.
     */
    private fun getDownloadError(value: Int): AiDownloadError {
        return AiDownloadError.values()
            .find { it.code == value } ?: AiDownloadError.UNKNOWN_ERROR
    }

    @HardCouplingLogic
    private fun getDownloadStatus(status: Int): AiDownloadStatus {
        // A missing status key reads as 0, which matches no constant here and so gives UNKNOWN.
        return when (status) {
            PENDING_RESPONSE -> AiDownloadStatus.PENDING
            INSTALLING_RESPONSE -> AiDownloadStatus.INSTALLING
            INSTALLED_RESPONSE -> AiDownloadStatus.INSTALLED
            FAILED_RESPONSE -> AiDownloadStatus.FAILED
            UNKNOWN_RESPONSE -> AiDownloadStatus.UNKNOWN
            else -> AiDownloadStatus.UNKNOWN
        }
    }

    @HardCouplingLogic
    private fun onResponse(data: Bundle) {
        // A missing module becomes an empty string, and missing byte counts read as 0.
        val response =
            AiDownloadResponse(
                module = data.getString(MODULE_KEY).orEmpty(),
                status = getDownloadStatus(data.getInt(STATUS_KEY)),
                bytesDownloaded = data.getLong(BYTES_DOWNLOADED_KEY),
                totalBytesToDownload = data.getLong(TOTAL_BYTES_KEY),
                error = getDownloadError(data.getInt(ERROR_CODE_KEY)),
            )

        onDownloadResponse(response)
    }

    companion object {
        private const val MODULE_KEY = "module"
        private const val STATUS_KEY = "download_status"
        private const val ERROR_CODE_KEY = "error_code"
        private const val BYTES_DOWNLOADED_KEY = "bytes_downloaded"
        private const val TOTAL_BYTES_KEY = "total_bytes_to_download"

        /**
         * The only what code handleMessage acts on; messages with any other code are dropped.
         */
        private const val MSG_DOWNLOAD_RESPONSE = 51

        // Download status codes
        private const val PENDING_RESPONSE = 60
        private const val INSTALLING_RESPONSE = 61
        private const val INSTALLED_RESPONSE = 62
        private const val FAILED_RESPONSE = 70

        private const val UNKNOWN_RESPONSE = 71
    }
}
