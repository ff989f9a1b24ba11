package com.motorola.aiservices.sdk.contentobfuscation.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.contentobfuscation.model.ContentObfuscationResult
import com.motorola.aiservices.controller.contentobfuscation.model.SocialNetworkPreDetection
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

public class PreDetectionResponseHandler(
  private val onResult: (SocialNetworkPreDetection?) -> Unit,
  private val onError: (ErrorInfo) -> Unit,
  context: Context
) : ModelHandler(context) {

  override fun onErrorReceived(info: ErrorInfo) {
    onError(info)
  }

  override fun onMessageSuccess(data: Bundle) {
    // Lets the Bundle resolve the Parcelable result class when unmarshalling.
    data.classLoader = this::class.java.classLoader
    val result: ContentObfuscationResult? =
      data.getParcelable(RESULT_KEY)
    // This is null when either the result or its networkPreDetection is absent, and onResult then
    // receives null.
    val preDetection = result?.networkPreDetection?.run {
      SocialNetworkPreDetection(
        boundingBoxesFound = boundingBoxesFound,
        yoloDetections = yoloDetections
      )
    }
    onResult(preDetection)
  }

  companion object {
    private const val RESULT_KEY = "result"
  }
}
