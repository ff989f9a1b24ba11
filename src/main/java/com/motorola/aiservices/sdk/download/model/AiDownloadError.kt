package com.motorola.aiservices.sdk.download.model

/** Why a download failed, by the code the download service sends; NO_ERROR while it goes well. */
enum class AiDownloadError(val code: Int) {
    NO_ERROR(0),
    CANCELED(1),
    UNKNOWN_ERROR(2),
}
