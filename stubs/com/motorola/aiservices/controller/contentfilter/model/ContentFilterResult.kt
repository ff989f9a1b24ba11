// Stand-in for the AI service app's shared classes: a content-filter classification.
package com.motorola.aiservices.controller.contentfilter.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A text's class, sent by the service as its [code]. */
enum class ContentFilterType(val code: Int) {
    UNKNOWN(0),
    /** Nothing to filter. */
    SAFE(1),
    /** Holds personal data: an e-mail address or a phone number. */
    UNSAFE(2),
}

@Parcelize
data class ContentFilterResult(val type: ContentFilterType) : Parcelable
