/*
 * Builds the request Message for one segmentation call. It carries the use case's what code, the
 * bitmap in its bundle under CONTENT_IMAGE_KEY, and a replyTo Messenger wrapping a new
 * SegmentationResponseHandler tied to the given callbacks.
 */
package com.motorola.aiservices.sdk.segmentation.message

import android.content.Context
import android.graphics.Bitmap
import android.os.Message
import android.os.Messenger

import androidx.core.os.bundleOf

import com.motorola.aiservices.controller.segmentation.model.SegmentationUseCase
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.segmentation.connection.SegmentationResponseHandler

class SegmentationMessagePreparing {
    fun prepareSegmentationMessage(useCase: SegmentationUseCase, bitmap: Bitmap?, onResult: (Bitmap?) -> Unit, onError: (ErrorInfo) -> Unit, context: Context): Message {
        val message = Message.obtain(null, useCase.what)
        message.data = bundleOf(CONTENT_IMAGE_KEY to bitmap)
        // A handler is created for each request, so the service's answer returns to the callbacks
        // passed with this particular call.
        val replyMessenger = Messenger(SegmentationResponseHandler(onResult, onError, context))
        return message.apply {
            replyTo = replyMessenger
        }
    }

    private companion object {
        private const val CONTENT_IMAGE_KEY = "image"
    }
}
