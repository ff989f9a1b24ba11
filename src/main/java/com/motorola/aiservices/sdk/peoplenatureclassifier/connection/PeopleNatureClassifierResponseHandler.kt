/*
 * Unpacks the AI service's replies to a people/nature classification request and passes them to
 * the caller's lambdas. A successful Bundle becomes a type string and a confidence float. An
 * ErrorInfo is passed on unchanged.
 */
package com.motorola.aiservices.sdk.peoplenatureclassifier.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

class PeopleNatureClassifierResponseHandler(
    private val onResult: (type:String?, confidence:Float) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        val typeResult = data.getString(TYPE_KEY)
        // Bundle.getFloat returns 0.0 when the key is absent, so a reply without a confidence
        // reports 0.0; a missing type arrives as null.
        val confidenceResult = data.getFloat(CONFIDENCE_KEY)
        onResult.invoke(typeResult, confidenceResult)
    }

    override fun onErrorReceived(errorInfo: ErrorInfo) {
        onError.invoke(errorInfo)
    }

    companion object {
        private const val TYPE_KEY = "type"
        private const val CONFIDENCE_KEY = "confidence"
    }

}
