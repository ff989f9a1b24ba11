package com.motorola.aiservices.sdk.contentobfuscation.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.contentobfuscation.model.ContentObfuscationResult
import com.motorola.aiservices.controller.contentobfuscation.model.SocialNetworkClassification
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

public class SocialNetworkClassificationResponseHandler(
  private val onResult: (SocialNetworkClassification?) -> Unit,
  private val onError: (ErrorInfo) -> Unit,
  context: Context
) : ModelHandler(context) {

  override fun onErrorReceived(info: ErrorInfo) {
    onError(info)
  }

  override fun onMessageSuccess(data: Bundle) {
    // Lets the Bundle load the Parcelable result class while unmarshalling.
    data.classLoader = this::class.java.classLoader
    val result: ContentObfuscationResult? =
      data.getParcelable(RESULT_KEY)
    // isSupported and socialNetworkName come from networkClassification; if it or the result is
    // null, onResult gets null.
    val classification = result?.networkClassification?.run {
      SocialNetworkClassification(
        isSupported = isSupported,
        socialNetworkName = socialNetworkName
      )
    }
    onResult(classification)
  }

  companion object {
    private const val RESULT_KEY = "result"
  }
}
