package com.motorola.aiservices.sdk.contentfilter.mapper

import com.motorola.aiservices.controller.contentfilter.model.ContentFilterType

internal class ContentFilterTypeMapper {

  /** The type with the service's code; an unmatched code gives UNKNOWN instead of throwing. */
  fun toEnum(type: Int): ContentFilterType {
    return ContentFilterType.values().find { it.code == type } ?: ContentFilterType.UNKNOWN
  }
}
