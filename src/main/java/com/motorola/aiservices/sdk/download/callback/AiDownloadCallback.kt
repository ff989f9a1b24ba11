package com.motorola.aiservices.sdk.download.callback

import com.motorola.aiservices.sdk.download.model.AiDownloadResponse

/** Receives each progress report of [com.motorola.aiservices.sdk.download.AiDownloadProvider.downloadModel]. */
interface AiDownloadCallback {
    fun onDownloadResponse(response: AiDownloadResponse)
}
