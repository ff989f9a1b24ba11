// Stand-in for the AI service app's shared class: the languages the identifier tells apart.
package com.motorola.aiservices.controller.languageidentifier.model

/** A language with its ISO 639-1 code as [language]; the service answers with the constant's name. */
enum class Language(val language: String) {
    ARABIC("ar"),
    CHINESE("zh"),
    ENGLISH("en"),
    FRENCH("fr"),
    GERMAN("de"),
    GREEK("el"),
    HEBREW("he"),
    HINDI("hi"),
    JAPANESE("ja"),
    KOREAN("ko"),
    PORTUGUESE("pt"),
    RUSSIAN("ru"),
    SPANISH("es"),
    THAI("th"),
    UNKNOWN(""),
}
