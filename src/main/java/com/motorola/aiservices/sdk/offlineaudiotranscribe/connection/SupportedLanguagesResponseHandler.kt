package com.motorola.aiservices.sdk.offlineaudiotranscribe.connection

import android.content.Context
import android.os.Bundle
import callback.SingleArgCallback
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

/** Takes the service's list of the languages it transcribes, as short codes such as "en". */
internal class SupportedLanguagesResponseHandler(
    private val onResult: SingleArgCallback<List<String>>,
    private val onError: SingleArgCallback<ErrorInfo>,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // A reply without the list gives an empty one.
        onResult(data.getStringArrayList(KEY_RESULT) ?: emptyList<String>())
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    companion object {
        const val KEY_RESULT = "result"
    }
}
