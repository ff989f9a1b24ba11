/*
 * Holds one download report for a module: its status, bytes downloaded against the total, and any
 * error.
 */
package com.motorola.aiservices.sdk.download.model

data class AiDownloadResponse(
    val module: String,
    val status: AiDownloadStatus,
    val bytesDownloaded: Long,
    val totalBytesToDownload: Long,
    val error: AiDownloadError,
)
