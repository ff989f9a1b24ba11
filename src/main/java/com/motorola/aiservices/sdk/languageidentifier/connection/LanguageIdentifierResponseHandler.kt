package com.motorola.aiservices.sdk.languageidentifier.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.languageidentifier.model.Language
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler
import com.motorola.aiservices.sdk.languageidentifier.mapper.LanguageIdentifierTypeMapper

/**
 * [LanguageIdentifierResponseHandler] is a [Handler] that specializes in handling responses from
 * the LanguageIdentifier model. It handles different types of results including messages sent to the
 * model.
 *
 * @param context a [Context] object.
 * @param onResult result received from the model.
 * @param onError an error from the model.
 */
internal class LanguageIdentifierResponseHandler(
  private val onResult: (result: Language) -> Unit,
  private val onError: (info: ErrorInfo?) -> Unit,
  context: Context,
) : ModelHandler(context) {

  private val typeMapper: LanguageIdentifierTypeMapper = LanguageIdentifierTypeMapper()

  /**
   * The info is passed on as received.
   */
  override fun onErrorReceived(info: ErrorInfo) {
    onError.invoke(info)
  }

  override fun onMessageSuccess(data: Bundle) = with(data) {
    // A missing "result" string and a string that matches no Language both reach onResult as
    // Language.UNKNOWN, so a reply that lands here never goes to onError.
    onResult.invoke(getString(RESULT_KEY)?.let { typeMapper.toEnum(it) } ?: Language.UNKNOWN)
  }

  companion object {
    private const val RESULT_KEY = "result"
  }
}
