package com.motorola.aiservices.sdk.download.model

/** Where a model's download stands; INSTALLED and FAILED end it. */
enum class AiDownloadStatus {
    PENDING,
    INSTALLING,
    INSTALLED,
    FAILED,
    UNKNOWN,
}
