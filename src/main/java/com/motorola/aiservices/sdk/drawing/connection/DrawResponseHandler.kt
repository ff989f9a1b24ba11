/*
 * Routes replies from the AI service to two callbacks: a success bundle yields a string list for
 * onResult, and an error goes straight to onError.
 */
package com.motorola.aiservices.sdk.drawing.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler
import java.util.ArrayList

internal class DrawResponseHandler(
    private val onResult: (ArrayList<String>?) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {
    override fun onMessageSuccess(data: Bundle) {
        // The Bundle gives null when "result" is absent or is not a string list, and that null is
        // passed on unchanged.
        val result = data.getStringArrayList(RESULT_KEY)
        onResult.invoke(result)
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError.invoke(info)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
