package com.motorola.aiservices.sdk.contentobfuscation.connection

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import com.motorola.aiservices.controller.contentobfuscation.model.ContentObfuscationResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

public class ContentObfuscationResponseHandler(
  private val onResult: (obfuscatedImage: Bitmap?) -> Unit,
  private val onError: (ErrorInfo) -> Unit,
  context: Context
) : ModelHandler(context) {

  override fun onErrorReceived(info: ErrorInfo) {
    onError(info)
  }

  override fun onMessageSuccess(data: Bundle) {
    // The Bundle needs this class loader to unmarshal the Parcelable result class; without it, the
    // read can fail to find that class.
    data.classLoader = this::class.java.classLoader
    val contentObfuscationResult: ContentObfuscationResult? =
      data.getParcelable(RESULT_KEY)
    onResult(contentObfuscationResult?.bitmap)
  }

  companion object {
    private const val RESULT_KEY = "result"
  }
}
