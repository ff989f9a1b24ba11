package com.motorola.aiservices.sdk.keyextraction.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

/**
 * The [KeyExtractionResponseHandler] handles message result from key extraction model.
 *
 * @property onResult the callback to handle extraction result.
 * @property onError the callback to handle extraction error.
 * @param context the context of application.
 */
internal class KeyExtractionResponseHandler(
  private val onResult: (List<String?>) -> Unit,
  private val onError: (ErrorInfo?) -> Unit,
  context: Context
) : ModelHandler(context) {
  override fun onErrorReceived(info: ErrorInfo) {
    onError(info)
  }

  override fun onMessageSuccess(data: Bundle) {
    // Set before any read so that the bundle contents are unparceled with this SDK's class loader.
    data.classLoader = this.javaClass.classLoader
    // A missing key or a null array gives an empty list. Single entries may still be null.
    val result: List<String?> = data.getStringArray(RESULT_KEY)?.toList() ?: emptyList()
    onResult(result)
  }

  companion object {
    private const val RESULT_KEY = "result"
  }
}
