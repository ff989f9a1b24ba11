/*
 * Text recognition output: the full text and its blocks, either possibly null.
 */
package com.motorola.aiservices.sdk.textrecognition.model

import com.motorola.aiservices.controller.mltextrecog.model.text.MlTextBlock

data class TextRecognitionResult(
    val text: String?,
    val textBlocks: List<MlTextBlock>?
)
