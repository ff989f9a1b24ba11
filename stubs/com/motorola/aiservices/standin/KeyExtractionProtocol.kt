// Stand-in for the AI service app's key-extraction model: answers KeyExtractionModel's requests
// and the image caption chain's (target language, translation, key words).
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import java.util.Locale

/**
 * Key words are the text's words of three letters or more, stop words aside, the most frequent
 * first (the earliest on a tie); key sentences are those with the most key-word weight, in text
 * order. The language set last (an ISO 639 code) is the target of translation; with no
 * translation model, a translation is the text marked with that language, and translating before
 * any is set fails.
 */
class KeyExtractionProtocol : Protocol {
    override val useCases = setOf(UseCase.KEY_EXTRACTION)
    private var language: String? = null

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what !in MSG_KEY_EXTRACTION..MSG_TRANSLATE) return false
        val text = request.data.getString(TEXT_KEY)
        if (text.isNullOrBlank() || request.what == MSG_SET_LANGUAGE && text !in Locale.getISOLanguages()) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "A text, or a language's ISO 639 code, is needed")
            return true
        }
        val result = when (request.what) {
            MSG_KEY_EXTRACTION -> weights(text).keys.take(KEY_WORDS)
            MSG_KEY_SENTENCE_EXTRACTION -> {
                val weights = weights(text)
                val sentences = text.split(SENTENCE_END).map { it.trim() }.filter { it.isNotEmpty() }
                val best = sentences.sortedByDescending { s -> words(s).sumOf { weights[it] ?: 0 } }.take(KEY_SENTENCES)
                sentences.filter { it in best }
            }
            MSG_SET_LANGUAGE -> listOf(text).also { language = text }
            else -> when (val target = language) {
                null -> return true.also { replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No language set") }
                "en" -> listOf(text)
                else -> listOf("($target) $text")
            }
        }
        replySuccess(request, bundleOf(RESULT_KEY to result.toTypedArray()))
        return true
    }

    private fun words(text: String) = WORD.findAll(text.lowercase()).map { it.value }.filter { it !in STOP_WORDS }.toList()

    /** Each key word with its count, the heaviest first. */
    private fun weights(text: String): Map<String, Int> =
        words(text).groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.associate { it.key to it.value }

    private companion object {
        const val TEXT_KEY = "text"
        const val RESULT_KEY = "result"
        const val MSG_KEY_EXTRACTION = 1
        const val MSG_KEY_SENTENCE_EXTRACTION = 2
        const val MSG_SET_LANGUAGE = 3
        const val MSG_TRANSLATE = 4
        const val KEY_WORDS = 5
        const val KEY_SENTENCES = 2
        val WORD = Regex("""\p{L}{3,}""")
        val SENTENCE_END = Regex("""(?<=[.!?])\s+""")
        val STOP_WORDS = setOf("and", "the", "with", "for", "from")
    }
}
