/*
 * Turns the AI service's reply into the caller's callbacks: ModelHandler sorts incoming messages
 * by code, and this subclass unpacks the parcelable result from a success bundle or passes the
 * ErrorInfo straight on, both on the main looper.
 */
package com.motorola.aiservices.sdk.fashionstyletransfer.connection

import android.content.Context
import android.os.Bundle
import com.motorola.aiservices.controller.fashionstyletransfer.model.FashionStyleTransferResult
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class FashionStyleTransferResponseHandler(
    private val onResult: (FashionStyleTransferResult?) -> Unit,
    private val onError: (ErrorInfo) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // The bundle needs this class loader before reading the parcelable, or unparcelling the
        // custom result class can fail.
        data.classLoader = FashionStyleTransferResponseHandler::class.java.classLoader
        val result = data.getParcelable<FashionStyleTransferResult>(RESULT_KEY)
        onResult(result)
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError(info)
    }

    companion object {
        private const val RESULT_KEY = "result"
    }
}
