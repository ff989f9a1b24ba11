// Stand-in for the AI service app's model downloads: answers AiDownloadProvider's requests, sent on
// the action of the model to download, with its own reply code.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.download.model.AiDownloadError
import com.motorola.aiservices.sdk.model.UseCase

/**
 * Downloads the module of any model another family serves, a chunk at a time, reporting pending,
 * each chunk while installing, then installed; a cancel ends the model's download as failed. Listed
 * last in [PROTOCOLS], as a family's own request codes come first (the context engine's 102 asks
 * for its supported contexts).
 */
class DownloadProtocol : Protocol {
    override val useCases by lazy {
        PROTOCOLS.map { it() }.filterNot { it is DownloadProtocol }.flatMapTo(HashSet()) { it.useCases }
    }

    private class Download(val replyTo: Messenger, var bytes: Long)

    private val downloads = HashMap<UseCase, Download>()
    private val handler = Handler(Looper.getMainLooper())

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        when (request.what) {
            MSG_DOWNLOAD_MODEL -> {
                val download = Download(request.replyTo, 0)
                downloads[useCase] = download
                report(useCase, download, PENDING)
                handler.post { progress(useCase, download) }
            }
            MSG_CANCEL_DOWNLOAD -> {
                val bytes = downloads.remove(useCase)?.bytes ?: 0
                report(useCase, Download(request.replyTo, bytes), FAILED, AiDownloadError.CANCELED)
            }
            else -> return false
        }
        return true
    }

    /** Adds a chunk to [download] unless it was cancelled or restarted, until the module is installed. */
    private fun progress(useCase: UseCase, download: Download) {
        if (downloads[useCase] !== download) return
        download.bytes = minOf(download.bytes + CHUNK_BYTES, MODULE_BYTES)
        if (download.bytes < MODULE_BYTES) {
            report(useCase, download, INSTALLING)
            handler.post { progress(useCase, download) }
        } else {
            downloads.remove(useCase)
            report(useCase, download, INSTALLED)
        }
    }

    private fun report(useCase: UseCase, download: Download, status: Int, error: AiDownloadError = AiDownloadError.NO_ERROR) =
        download.replyTo.send(Message.obtain(null, MSG_DOWNLOAD_RESPONSE).also {
            it.data = bundleOf(
                "module" to useCase.modelName,
                "download_status" to status,
                "error_code" to error.code,
                "bytes_downloaded" to download.bytes,
                "total_bytes_to_download" to MODULE_BYTES,
            )
        })

    private companion object {
        const val MSG_DOWNLOAD_MODEL = 102
        const val MSG_CANCEL_DOWNLOAD = 108
        const val MSG_DOWNLOAD_RESPONSE = 51

        const val PENDING = 60
        const val INSTALLING = 61
        const val INSTALLED = 62
        const val FAILED = 70

        /** The size of a model's module in the stand-in, and of each chunk of its download. */
        const val MODULE_BYTES = 4L shl 20
        const val CHUNK_BYTES = 1L shl 20
    }
}
