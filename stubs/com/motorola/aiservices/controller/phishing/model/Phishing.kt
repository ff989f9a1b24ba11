// Stand-in for the AI service app's shared phishing classes: a request and its answer.
package com.motorola.aiservices.controller.phishing.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** A URL to check, or the hosts to add to or remove from the whitelist. */
@Parcelize
data class PhishingParams(val inputUrl: String?, val inputWhitelist: List<String>?) : Parcelable

/** Whether the checked URL is safe (null for a whitelist request), and the whitelist after a whitelist request. */
@Parcelize
data class PhishingResult(val isSafe: Boolean?, val whitelist: List<String>?) : Parcelable
