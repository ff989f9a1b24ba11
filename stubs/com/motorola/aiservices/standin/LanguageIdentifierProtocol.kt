// Stand-in for the AI service app's language identifier: answers LanguageIdentifierModel's requests.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.languageidentifier.model.Language
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase
import java.lang.Character.UnicodeScript

/**
 * Guesses the language from the script most of the text's letters are written in; Latin text is
 * told apart by the letters only some languages use, and is English without them.
 */
class LanguageIdentifierProtocol : Protocol {
    override val useCases = setOf(UseCase.LANGUAGE_IDENTIFIER)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != MSG_LANGUAGE_IDENTIFIER) return false
        val text = request.data.getString("text").orEmpty()
        val scripts = text.codePoints().toArray().filter { Character.isLetter(it) }.map { UnicodeScript.of(it) }
        if (scripts.isEmpty()) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "The text has no letters")
            return true
        }
        val language = when (scripts.groupingBy { it }.eachCount().maxBy { it.value }.key) {
            UnicodeScript.HAN -> if (UnicodeScript.HIRAGANA in scripts || UnicodeScript.KATAKANA in scripts) Language.JAPANESE else Language.CHINESE
            UnicodeScript.HIRAGANA, UnicodeScript.KATAKANA -> Language.JAPANESE
            UnicodeScript.HANGUL -> Language.KOREAN
            UnicodeScript.CYRILLIC -> Language.RUSSIAN
            UnicodeScript.ARABIC -> Language.ARABIC
            UnicodeScript.HEBREW -> Language.HEBREW
            UnicodeScript.DEVANAGARI -> Language.HINDI
            UnicodeScript.GREEK -> Language.GREEK
            UnicodeScript.THAI -> Language.THAI
            UnicodeScript.LATIN -> LATIN_MARKS.entries.firstOrNull { (marks, _) -> text.lowercase().any { it in marks } }?.value ?: Language.ENGLISH
            else -> Language.UNKNOWN
        }
        replySuccess(request, bundleOf("result" to language.toString()))
        return true
    }

    private companion object {
        const val MSG_LANGUAGE_IDENTIFIER = 1
        /** Letters of one Latin-script language each, checked in this order. */
        val LATIN_MARKS = linkedMapOf(
            "ñ¿¡" to Language.SPANISH,
            "ãõ" to Language.PORTUGUESE,
            "äöüß" to Language.GERMAN,
            "çœàèùêîôûëïÿ" to Language.FRENCH,
        )
    }
}
