/*
 * Builds the Messages for three app-recommendation requests: model suggestions from day, period,
 * Bluetooth, headset and battery state; rule-based suggestions from day and period only; and
 * saving a list of training data. Each method takes a pooled Message tagged with its request code
 * and packs the arguments into a Bundle. It then sets replyTo to a Messenger around a new response
 * handler, so each reply reaches the callbacks given with its own request. Both suggestion
 * requests use AppRecommendationResponseHandler, so their results arrive in the same shape.
 */
package com.motorola.aiservices.sdk.apprecommendation.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import com.motorola.aiservices.controller.apprecommendation.model.PackageOccurrences
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.apprecommendation.model.AppRecommendationTrainingData
import com.motorola.aiservices.controller.apprecommendation.model.AppRecommendationTrainingResult
import com.motorola.aiservices.sdk.apprecommendation.connection.AppRecommendationResponseHandler
import com.motorola.aiservices.sdk.apprecommendation.connection.SendAppRecommendationDataResponseHandler
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

internal class AppRecommendationMessagePreparing {

    fun prepareMessage(
        day: Int, period: Int, isBluetoothEnable: Boolean, isHeadsetActive: Boolean,
        batteryLevel: Int, onResult: (ArrayList<PackageOccurrences?>, Int) -> Unit, onError: (ErrorInfo?) -> Unit,
        context: Context
    ): Message {
        // Message.obtain reuses an instance from the global pool. The null target leaves it
        // unbound to any local Handler, ready to be sent through a Messenger.
        val msg = Message.obtain(null, MSG_GET_MODEL_SUGGESTIONS)
        msg.data = bundleOf(
            MSG_KEY_DAY to day,
            MSG_KEY_PERIOD to period,
            MSG_KEY_BLUETOOTH to isBluetoothEnable,
            MSG_KEY_HEADSET to isHeadsetActive,
            MSG_KEY_BATTERY to batteryLevel
        )
        val handler = AppRecommendationResponseHandler(onResult, onError, context)
        // replyTo is the Messenger the receiving side can answer through. The handler behind it
        // holds this request's onResult and onError.
        msg.replyTo = Messenger(handler)
        return msg
    }

    fun prepareRuleBasedMessage(
        day: Int, period: Int,
        onResult: (ArrayList<PackageOccurrences?>, Int) -> Unit, onError: (ErrorInfo?) -> Unit, context: Context
    ): Message {
        // This request carries only day and period, with none of the device-state values.
        val msg = Message.obtain(null, MSG_GET_RULE_BASED_SUGGESTIONS)
        msg.data = bundleOf(
            MSG_KEY_DAY to day,
            MSG_KEY_PERIOD to period
        )
        val handler = AppRecommendationResponseHandler(onResult, onError, context)
        msg.replyTo = Messenger(handler)
        return msg
    }

    fun prepareTrainingDataMessage(
        onResult: (AppRecommendationTrainingResult) -> Unit, data: ArrayList<AppRecommendationTrainingData>,
        context: Context
    ): Message {
        val msg = Message.obtain(null, MSG_SAVE_TRAINING_DATA)
        msg.data = bundleOf(MSG_TRAIN_DATA to data)
        // This handler takes no error callback; failures are only logged inside it.
        val handler = SendAppRecommendationDataResponseHandler(onResult, context)
        msg.replyTo = Messenger(handler)
        return msg
    }

    companion object {
        /**
         * These request codes go into Message.what and tell the three request kinds apart.
         */
        internal const val MSG_GET_MODEL_SUGGESTIONS = 0x01
        internal const val MSG_GET_RULE_BASED_SUGGESTIONS = 0x02
        internal const val MSG_SAVE_TRAINING_DATA = 0xC9

        /**
         * These are the Bundle keys under which the request arguments travel.
         */
        const val MSG_KEY_DAY = "key_day"
        const val MSG_KEY_PERIOD = "key_period"
        const val MSG_KEY_BLUETOOTH = "key_bluetooth"
        const val MSG_KEY_HEADSET = "key_headset"
        const val MSG_KEY_BATTERY = "key_battery_level"
        const val MSG_TRAIN_DATA = "app_usage"
    }
}
