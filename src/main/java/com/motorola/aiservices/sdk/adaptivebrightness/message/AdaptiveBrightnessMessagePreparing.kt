package com.motorola.aiservices.sdk.adaptivebrightness.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessConfigData
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessConfigResult
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessTrainingData
import com.motorola.aiservices.controller.adaptivebrightness.model.AdaptiveBrightnessTrainingResult
import com.motorola.aiservices.sdk.adaptivebrightness.connection.ApplyAdaptiveBrightnessResponseHandler
import com.motorola.aiservices.sdk.adaptivebrightness.connection.SendAdaptiveBrightnessDataResponseHandler
import com.motorola.aiservices.sdk.adaptivebrightness.connection.SetAdaptiveBrightnessConfigResponseHandler
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

/**
 * Preparing Adaptive Brightness Service Messages
 */
class AdaptiveBrightnessMessagePreparing {
    /**
     * Prepare Message to Apply New Brightness. Return a Message object with id of
     * #MSG_APPLY_ADAPTIVE_BRIGHTNESS
     *
     * @param lux data to send to apply new brightness
     * @param onResult callback to receive new brightness result
     * @param onError callback to receive error result
     */
    fun prepareMessage(
        lux: Float,
        onResult: (Float) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // Each request gets its own handler behind replyTo, so the service's reply goes to the
        // callbacks of this call only. The pooled Message has no target; Messenger.send supplies
        // one.
        Message.obtain(null, MSG_APPLY_ADAPTIVE_BRIGHTNESS).apply {
            data = bundleOf(KEY_LUX to lux)
            replyTo = Messenger(
                ApplyAdaptiveBrightnessResponseHandler(
                    onResult = onResult,
                    onError = onError,
                    context = context
                )
            )
            // Returns from prepareMessage itself, not just from the apply block, handing back the
            // configured Message.
            return this
        }
    }

    /**
     * Prepare Message to Save Data After Apply New Brightness. Return a Message object with id of
     * #MSG_SAVE_TRAINING_DATA
     *
     * @param onResult callback to receive train result
     * @param onError callback to receive error result
     * @param data training data
     */
    fun prepareTrainingDataMessage(
        onResult: (AdaptiveBrightnessTrainingResult) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        data: ArrayList<AdaptiveBrightnessTrainingData>,
        fineTune: Boolean = false,
        clearData: Boolean = true,
        context: Context
    ): Message {
        Message.obtain(null, MSG_SAVE_TRAINING_DATA).apply {
            // "this." is required because the data parameter shadows Message.data inside apply.
            // fineTune defaults to false and clearData to true.
            this.data = bundleOf(
                KEY_TRAINING_DATA to data,
                KEY_FINE_TUNE to fineTune,
                KEY_CLEAR_DATA to clearData
            )
            replyTo = Messenger(
                SendAdaptiveBrightnessDataResponseHandler(
                    onResult = onResult,
                    onError = onError,
                    context = context
                )
            )
            return this
        }
    }

    /**
     * The reset request carries no bundle. Its reply is parsed by the training-data handler, so it
     * must come back as an AdaptiveBrightnessTrainingResult under "train_result".
     */
    fun prepareResetMessage(
        onResult: (AdaptiveBrightnessTrainingResult) -> Unit,
        onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_RESET_ADAPTIVE_BRIGHTNESS).apply {
            replyTo = Messenger(
                SendAdaptiveBrightnessDataResponseHandler(
                    onResult = onResult,
                    onError = onError,
                    context = context
                )
            )
        }
    }

    /**
     * There is no onError, so a failed config update only produces a debug log line and onResult
     * is never called.
     */
    fun prepareBrightnessConfigMessage(
        onResult: (AdaptiveBrightnessConfigResult) -> Unit,
        data: ArrayList<AdaptiveBrightnessConfigData>,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_SET_CONFIG).apply {
            // "this." targets Message.data, because the data parameter shadows it here.
            this.data = bundleOf(KEY_CONFIG_DATA to data)
            replyTo = Messenger(
                SetAdaptiveBrightnessConfigResponseHandler(
                    onResult = onResult,
                    context = context
                )
            )
        }
    }

    /**
     * Ids are matched against the "what" field of the Message, and keys name the bundle entries
     * the request carries, so each must stay unique and stable.
     */
    companion object {
        /**
         * Service message id to Apply New Brightness
         */
        internal const val MSG_APPLY_ADAPTIVE_BRIGHTNESS = 1

        /**
         * Service message id to Save Data After Apply New Brightness
         */
        internal const val MSG_SAVE_TRAINING_DATA = 201

        internal const val MSG_RESET_ADAPTIVE_BRIGHTNESS = 301

        internal const val MSG_SET_CONFIG = 401
        private const val KEY_CONFIG_DATA = "config_data"

        /**
         * Bundle key for apply new brightness input lux
         */
        internal const val KEY_LUX = "lux"

        /**
         * Bundle key for data after apply new brightness
         */
        internal const val KEY_TRAINING_DATA = "training_data"

        /**
         * Bundle key for fine tune adaptive brightness model
         */
        internal const val KEY_FINE_TUNE = "fine_tune"

        internal const val KEY_CLEAR_DATA = "clear_data"
    }
}
