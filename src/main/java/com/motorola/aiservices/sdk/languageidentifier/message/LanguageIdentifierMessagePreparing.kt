/*
 * Builds the language identification request: the text is put in the message's data bundle, and a
 * Messenger wrapping a new response handler becomes replyTo, so a reply sent back through it
 * reaches the given callbacks.
 */
package com.motorola.aiservices.sdk.languageidentifier.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.languageidentifier.connection.LanguageIdentifierResponseHandler
import com.motorola.aiservices.controller.languageidentifier.model.Language
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

internal class LanguageIdentifierMessagePreparing {

  fun prepareLanguageIdentifierMessage(
    text: String?,
    onResult: (result: Language) -> Unit,
    onError: (info: ErrorInfo?) -> Unit,
    context: Context,
  ): Message = Message.obtain(null, MSG_LANGUAGE_IDENTIFIER).also {
      it.data = bundleOf(CONTENT_KEY to text)
      val responseHandler = LanguageIdentifierResponseHandler(
        onResult = onResult,
        onError = onError,
        context = context,
      )
      // Each call creates its own handler, so replies to this message go only to the callbacks
      // passed with it.
      it.replyTo = Messenger(responseHandler)
    }

  private companion object {
    const val CONTENT_KEY = "text"

    const val MSG_LANGUAGE_IDENTIFIER = 1
  }
}
