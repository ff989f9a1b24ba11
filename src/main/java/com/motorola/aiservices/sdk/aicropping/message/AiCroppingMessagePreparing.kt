/*
 * Builds the request Message for one AI cropping prediction. The cropping options are copied from
 * AiCroppingParams into the message bundle under fixed string keys. replyTo is set to a Messenger
 * around a new AiCroppingResponseHandler, so each request gets its own handler and the reply
 * reaches the callbacks passed with that call.
 */
package com.motorola.aiservices.sdk.aicropping.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import com.motorola.aiservices.controller.aicropping.model.AiCroppingResult
import android.util.Log

import androidx.core.os.bundleOf

import com.motorola.aiservices.controller.aicropping.model.AiCroppingParams
import com.motorola.aiservices.sdk.aicropping.connection.AiCroppingResponseHandler
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

internal class AiCroppingMessagePreparing {

    fun prepareAiCroppingPredictionMessage(
        params: AiCroppingParams?,
        onResult: (ArrayList<AiCroppingResult>?) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // Logs only when Logger.DEBUG is set, so release builds skip this line.
        if (Logger.DEBUG) Log.d(Logger.tag, "returnAllBbs sent from client = ${params?.returnAllBbs}")
        return Message.obtain(null, MSG_AI_CROPPING_PREDICTION).apply {
            // With a null params every key is still written, each with a null value.
            data = bundleOf(
                BITMAP_KEY to params?.bmp,
                OUTPUT_WIDTH_KEY to params?.outputWidth,
                OUTPUT_HEIGHT_KEY to params?.outputHeight,
                SINGLE_PAGE_KEY to params?.singlePage,
                RESIZE_KEY to params?.resize,
                COORDINATES_AS_MARGIN_KEY to params?.coordinatesAsMargin,
                RETURN_ALL_BBS_KEY to params?.returnAllBbs
            )
            // The receiving side replies through this Messenger; this method only builds the
            // message, and the caller sends it.
            replyTo = Messenger(AiCroppingResponseHandler(onResult, onError, context))
        }
    }

    private companion object {
        /**
         * Set as the message's what field to mark the request as a cropping prediction.
         */
        private const val MSG_AI_CROPPING_PREDICTION = 1

        private const val BITMAP_KEY = "bitmap"
        private const val OUTPUT_WIDTH_KEY = "output_width"
        private const val OUTPUT_HEIGHT_KEY = "output_height"
        private const val SINGLE_PAGE_KEY = "single_page"
        private const val RESIZE_KEY = "resize"
        private const val COORDINATES_AS_MARGIN_KEY = "coordinates_as_margin"
        private const val RETURN_ALL_BBS_KEY = "return_all_bbs"
    }
}
