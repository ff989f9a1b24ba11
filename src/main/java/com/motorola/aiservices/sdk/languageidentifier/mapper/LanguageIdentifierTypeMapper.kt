/*
 * Returns the Language constant whose toString equals the given string exactly, else UNKNOWN.
 */
package com.motorola.aiservices.sdk.languageidentifier.mapper

import com.motorola.aiservices.controller.languageidentifier.model.Language

internal class LanguageIdentifierTypeMapper {

  fun toEnum(type: String): Language {
    return Language.values().find { it.toString() == type } ?: Language.UNKNOWN
  }
}
