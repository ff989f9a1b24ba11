/*
 * Adapts ModelHandler to two callbacks. A successful reply's bundle is reduced to its "result"
 * string for onResult, and error info goes unchanged to onError.
 */
package com.motorola.aiservices.sdk.handwritingmath.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class HandwritingMathHandler(
    private val onResult: (String?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // Bundle.getString gives null when the reply has no string under this key, so onResult
        // must accept null.
        onResult(data.getString(KEY_RESULT))
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    companion object {
        private const val KEY_RESULT = "result"
    }
}
