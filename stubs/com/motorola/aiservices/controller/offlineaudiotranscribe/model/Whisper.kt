// Stand-in for the AI service app's shared classes of offline audio transcription.
package com.motorola.aiservices.controller.offlineaudiotranscribe.model

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The languages the transcription model knows. */
enum class Language { ENGLISH, SPANISH, FRENCH, CHINESE }

/** A WAV file to transcribe, shared by [uri], in [language]. */
@Parcelize
data class WhisperParams(val uri: Uri, val language: Language, val handleAudioContext: Boolean) : Parcelable

/** A transcription and its segments' timestamps. */
@Parcelize
data class WhisperResult(val transcription: String?, val timestamps: String?) : Parcelable
