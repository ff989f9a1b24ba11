// Stand-in for the AI service app's key-extraction model, as far as the image caption chain uses it:
// the target language, translation (the text marked with that language, in place of a translation
// model) and key words taken from the text.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase

/** Keeps the language set last; translating before any is set fails. */
class KeyExtractionProtocol : Protocol {
    override val useCases = setOf(UseCase.KEY_EXTRACTION)
    private var language: String? = null

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        val text = request.data.getString(TEXT_KEY).orEmpty()
        val result = when (request.what) {
            MSG_KEY_EXTRACTION -> text.lowercase().split(Regex("\\W+")).filter { it.length > 2 && it !in STOP_WORDS }.distinct()
            MSG_SET_LANGUAGE -> listOf(text).also { language = text }
            MSG_TRANSLATE -> when (val target = language) {
                null -> return true.also { replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No language set") }
                "en" -> listOf(text)
                else -> listOf("($target) $text")
            }
            else -> return false
        }
        replySuccess(request, bundleOf(RESULT_KEY to result.toTypedArray()))
        return true
    }

    private companion object {
        const val TEXT_KEY = "text"
        const val RESULT_KEY = "result"
        const val MSG_KEY_EXTRACTION = 1
        const val MSG_SET_LANGUAGE = 3
        const val MSG_TRANSLATE = 4
        val STOP_WORDS = setOf("and", "the", "with", "for", "from")
    }
}
