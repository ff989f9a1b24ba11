/*
 * Names three text recognition languages and exposes them through getEntries as a Kotlin
 * EnumEntries list that is built once from values().
 */
package com.motorola.aiservices.sdk.textrecognition.model;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum TextRecognitionLanguage {
    LATIN,
    CHINESE,
    JAPANESE;
    private static final EnumEntries<TextRecognitionLanguage> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<TextRecognitionLanguage> getEntries() {
        return ENTRIES;
    }
}
