/*
 * Checks four text models (content filter, key extraction, language identifier and handwriting
 * math) after binding each through its own callback. Every callback writes its result or error
 * code into log as one string. Each test compares the list returned by results(n) with the
 * expected entries in call order, so each block sends exactly n requests. Binding and the reply
 * helpers bound, log and results come from ModelReplies.
 */
package com.motorola.aiservices.sdk

import com.motorola.aiservices.controller.contentfilter.model.ContentFilterResult
import com.motorola.aiservices.controller.languageidentifier.model.Language
import com.motorola.aiservices.sdk.connection.AIConnectionState
import com.motorola.aiservices.sdk.contentfilter.ContentFilterModel
import com.motorola.aiservices.sdk.contentfilter.callback.ContentFilterCallback
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handwritingmath.HandwritingMathModel
import com.motorola.aiservices.sdk.handwritingmath.callback.HandwritingMathCallback
import com.motorola.aiservices.sdk.keyextraction.KeyExtractionModel
import com.motorola.aiservices.sdk.keyextraction.callback.KeyExtractionCallback
import com.motorola.aiservices.sdk.languageidentifier.LanguageIdentifierModel
import com.motorola.aiservices.sdk.languageidentifier.callback.LanguageIdentifierCallback
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/** The text models against the AI service stand-in: each result computed from the text, and each error reply. */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class TextModelsTest : ModelReplies() {
    /**
     * Booting happens on first access. Because of also, installAiServices runs before the value is
     * returned, so any model built with app is created after the services are installed.
     */
    private val app by lazy { Host.boot().also { Host.installAiServices() } }

    @Test
    fun contentFilterClassifiesTheTextByChunks() {
        val model = ContentFilterModel(app)
        model.bindToService(object : ContentFilterCallback {
            // Binding is handed to the shared bound helper; the two other callbacks write the
            // result type or the error code, the shape the expected list uses.
            override fun onBindResult(aiConnectionState: AIConnectionState) = bound(aiConnectionState)
            override fun onContentFilterResult(result: ContentFilterResult) { log += "${result.type}" }
            override fun onContentFilterError(errorInfo: ErrorInfo) { log += "error ${errorInfo.errorCode}" }
        })
        val text = "Write to ann@example.com today"
        val results = results(3) {
            // The text is 30 characters long, so a chunk size of 100 holds it in one piece and the
            // address is classified whole, which is expected to give UNSAFE.
            model.runContentFilterClassification(text, 100)
            // In chunks of 12 characters the address is cut apart.
            model.runContentFilterClassification(text, 12)
            // Empty text gives no classification, only the error callback with
            // INVALID_INPUT_PARAMS.
            model.runContentFilterClassification("", 12)
        }
        // The three entries follow the order of the three calls: whole text, chunked text, then
        // the empty-text error.
        assertEquals(listOf("UNSAFE", "SAFE", "error INVALID_INPUT_PARAMS"), results)
    }

    @Test
    fun keyExtractionExtractsSetsTheLanguageAndTranslates() {
        val model = KeyExtractionModel(app)
        model.bindToService(object : KeyExtractionCallback {
            override fun onBindResult(aiConnectionState: AIConnectionState) = bound(aiConnectionState)
            // Both lists are logged through their toString, which is why the expected strings
            // carry brackets and comma-space separators.
            override fun onKeyExtractionResult(keys: List<String?>?) { log += "keys $keys" }
            override fun onKeySentenceExtractionResult(sentences: List<String?>?) { log += "sentences $sentences" }
            override fun onSetLanguageResult(language: String?) { log += "language $language" }
            override fun onTranslateResult(translation: String?) { log += "translation $translation" }
            override fun onKeyExtractionError(errorInfo: ErrorInfo?) { log += "error ${errorInfo?.errorCode}" }
        })
        val text = "Robots sort parcels. Robots charge at night. The depot opens early."
        val results = results(5) {
            // Five keys are expected. They are lower-cased and in first-seen order, the second
            // "Robots" adds nothing, and none comes from the third sentence.
            model.applyKeyExtraction(text)
            // Of the three sentences, only the two about robots are expected back, with their full
            // stops kept.
            model.applyKeySentenceExtraction(text)
            // The language set here stays in effect: the next translation is expected with an
            // "(fr) " prefix, so these two calls depend on their order.
            model.applySetLanguage("fr")
            model.applySetTranslate("Good morning")
            // A value that is not a language code is answered through the error callback, not
            // onSetLanguageResult.
            model.applySetLanguage("no language")
        }
        assertEquals(
            listOf(
                "keys [robots, sort, parcels, charge, night]",
                "sentences [Robots sort parcels., Robots charge at night.]",
                "language fr", "translation (fr) Good morning", "error INVALID_INPUT_PARAMS",
            ),
            results
        )
    }

    @Test
    fun languageIdentifierNamesTheTextsLanguage() {
        val model = LanguageIdentifierModel(app)
        model.bindToService(object : LanguageIdentifierCallback {
            override fun onBindResult(aiConnectionState: AIConnectionState) = bound(aiConnectionState)
            // A null Language would be logged as the text "null" by the string template.
            override fun onLanguageIdentifierResult(language: Language?) { log += "${language?.language}" }
            override fun onLanguageIdentifierError(errorInfo: ErrorInfo?) { log += "error ${errorInfo?.errorCode}" }
        })
        val results = results(3) {
            // The Spanish question is expected as "es", and the Cyrillic one on the next line as
            // "ru".
            model.applyLanguageIdentifier("¿Dónde está la estación?")
            model.applyLanguageIdentifier("Где вокзал?")
            // Digits alone are expected to end in the error callback rather than a language.
            model.applyLanguageIdentifier("1234")
        }
        assertEquals(listOf("es", "ru", "error INVALID_INPUT_PARAMS"), results)
    }

    @Test
    fun handwritingMathReadsTheStrokes() {
        val model = HandwritingMathModel(app)
        model.bindToService(object : HandwritingMathCallback {
            override fun onBindResult(aiConnectionState: AIConnectionState) = bound(aiConnectionState)
            override fun onHandwritingMathResult(result: String?) { log += "$result" }
            override fun onHandwritingMathError(errorInfo: ErrorInfo?) { log += "error ${errorInfo?.errorCode}" }
        })
        // "1", then a bar crossed by an upright stroke, then "1" again.
        val strokes = listOf(listOf(0f, 0f, 0f, 100f), listOf(30f, 50f, 130f, 50f), listOf(80f, 0f, 80f, 100f), listOf(160f, 0f, 160f, 100f))
        // Read as start and end points, the second and third strokes cross at (80, 50), the middle
        // of both, which is the crossing expected to read as the plus between the two upright
        // strokes.
        val results = results(2) {
            // The strokes are copied into nested ArrayLists to match the parameter type this call
            // takes.
            model.applyHandwritingRecognition(ArrayList(strokes.map { ArrayList(it) }))
            // An empty stroke list is expected to produce INVALID_INPUT_PARAMS.
            model.applyHandwritingRecognition(ArrayList())
        }
        assertEquals(listOf("1+1", "error INVALID_INPUT_PARAMS"), results)
    }
}
