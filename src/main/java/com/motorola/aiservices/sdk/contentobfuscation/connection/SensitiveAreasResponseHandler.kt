package com.motorola.aiservices.sdk.contentobfuscation.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.contentobfuscation.model.ContentObfuscationResult
import com.motorola.aiservices.controller.contentobfuscation.model.SensitiveAreas
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

public class SensitiveAreasResponseHandler(
  private val onResult: (SensitiveAreas?) -> Unit,
  private val onError: (ErrorInfo) -> Unit,
  context: Context
) : ModelHandler(context) {

  override fun onErrorReceived(info: ErrorInfo) {
    onError(info)
  }

  override fun onMessageSuccess(data: Bundle) {
    // Needed so the Bundle can find the Parcelable result class when unmarshalling.
    data.classLoader = this::class.java.classLoader
    val result: ContentObfuscationResult? =
      data.getParcelable(RESULT_KEY)

    // The four fields are read from senstiveAreas as the run receiver; if the result or
    // senstiveAreas is missing, onResult gets null.
    val sensitiveAreas = result?.senstiveAreas?.run {
      SensitiveAreas(
        sensitiveIcons = sensitiveIcons,
        sensitiveTexts = sensitiveTexts,
        sensitiveIconsAndTexts = sensitiveIconsAndTexts,
        wordBoundingBoxes = wordBoundingBoxes
      )
    }
    onResult(sensitiveAreas)
  }

  companion object {
    private const val RESULT_KEY = "result"
  }
}
