/*
 * Turns replies from the shape recognition service into callbacks on the main thread. A message
 * with what 1 holds a shape type int and a parcelable list of lines, which become a
 * ShapeRecognitionResult for onResult. A message with what -1 holds an error code and text, which
 * go to onError as an ErrorInfo. Other what values get no callback.
 */
package com.motorola.aiservices.sdk.shaperecognition.connection

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import com.motorola.aiservices.controller.shaperecognition.model.ShapeRecognitionResult
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.shaperecognition.mapper.ShapeRecognitionTypeMapper

/**
 * The handler is bound to the main looper, so onResult and onError always run on the main thread.
 */
class ShapeRecognitionHandler(
    private val onResult: (ShapeRecognitionResult) -> Unit,
    private val onError: (ErrorInfo) -> Unit
) : Handler(Looper.getMainLooper()) {

    companion object {
        const val KEY_SHAPE_TYPE = "shape_type"
        const val KEY_SHAPE_LINES = "shape_lines"

        private const val MSG_SUCCESS = 1
        private const val MSG_ERROR = -1

        private const val KEY_ERROR_CODE = "error_code"
        private const val KEY_ERROR_MESSAGE = "error_message"
    }

    // Type mapper to convert shape type from service int to [ShapeRecognitionType].
    private val typeMapper = ShapeRecognitionTypeMapper()

    override fun handleMessage(msg: Message) {

        super.handleMessage(msg)
        if (Logger.DEBUG) {
            Log.d(Logger.tag, "Handle Message : $msg")
        }

        when (msg.what) {

            MSG_SUCCESS -> {

                // The class loader is set before the lines list is read, so the bundle can rebuild
                // the parcelable line objects.
                msg.data.classLoader = ShapeRecognitionHandler::class.java.classLoader

                val type = typeMapper.toEnum(msg.data.getInt(KEY_SHAPE_TYPE))

                // A missing lines list gives an empty list, not null.
                onResult(
                    ShapeRecognitionResult(
                        type,
                        msg.data.getParcelableArrayList(KEY_SHAPE_LINES) ?: arrayListOf()
                    )
                )
            }

            MSG_ERROR -> {

                // A missing code reads as 0, the getInt default, before ErrorCode.getByValue maps
                // it.
                val code = msg.data.getInt(KEY_ERROR_CODE)

                val message = msg.data.getString(KEY_ERROR_MESSAGE) ?: ""

                onError(ErrorInfo(ErrorCode.getByValue(code), message))
            }
        }
    }
}
