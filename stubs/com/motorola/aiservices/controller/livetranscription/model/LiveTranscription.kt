// Stand-in for the AI service app's shared classes of live transcription.
package com.motorola.aiservices.controller.livetranscription.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** One chunk of 16-bit mono PCM audio; the first chunk starts a new utterance. */
@Parcelize
class LiveTranscriptionParams(val byteArray: ByteArray, val isFirstChunk: Boolean) : Parcelable

/** The utterance's text so far, or its final text once it has ended. */
@Parcelize
data class LiveTranscriptionResult(val finalTranscription: String?, val partialTranscription: String?) : Parcelable
