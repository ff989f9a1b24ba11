/*
 * Builds android.os.Message requests for the optimized charging service. Each prepare method
 * obtains a Message tagged with one of the companion's integer codes. It then sets replyTo to a
 * Messenger that wraps a response handler, so the service's reply is routed back into the caller's
 * callbacks. Only the predict request carries a payload, the charger plug-in timestamp. The class
 * keeps no instance state, so the returned Message is simply handed to whatever Messenger the
 * caller sends it through.
 */
package com.motorola.aiservices.sdk.optimizedcharging.message

import android.content.Context
import android.os.Message
import android.os.Messenger
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.optimizedcharging.model.BatteryChargeUserPattern
import com.motorola.aiservices.annotation.HardCouplingLogic
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.optimizedcharging.connection.ChargerPlugOutResponseHandler
import com.motorola.aiservices.sdk.optimizedcharging.connection.GetUserPatternResponseHandler
import com.motorola.aiservices.sdk.optimizedcharging.connection.PredictResponseHandler
import com.motorola.aiservices.sdk.optimizedcharging.connection.ResetModelResponseHandler
import com.motorola.aiservices.sdk.optimizedcharging.connection.SubscribeResponseHandler
import com.motorola.aiservices.sdk.optimizedcharging.data.PEStatus

class OptimizedChargingMessage {

    /**
     * Requests are told apart only by these what codes, so each value must stay distinct. The key
     * names the single bundle entry used by the predict request.
     */
    companion object {
        @HardCouplingLogic
        internal const val MSG_SUBSCRIBE = 1
        @HardCouplingLogic
        internal const val MSG_UNSUBSCRIBE = 2
        @HardCouplingLogic
        internal const val MSG_PREDICT = 3
        @HardCouplingLogic
        internal const val MSG_GET_USER_PATTERNS = 4
        @HardCouplingLogic
        internal const val MSG_RESET_MODEL = 5
        @HardCouplingLogic
        internal const val MSG_UPDATE_CHARGER_PLUG_OUT = 6

        @HardCouplingLogic
        internal const val KEY_CHARGER_PLUGIN_TS = "chargerPluginTs"
    }

    @HardCouplingLogic
    fun prepareSubscribeMessage(
        onResult: (PEStatus) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context
    ): Message {
        // Message.obtain(null, what) takes a pooled Message with no local target Handler, because
        // delivery happens through Messenger.send.
        return Message.obtain(null, MSG_SUBSCRIBE).apply {
            // When a reply arrives on replyTo, the handler decides between onResult and onError.
            // The context is passed to it for that work.
            replyTo = Messenger(SubscribeResponseHandler(onResult, onError, context))
        }
    }

    @HardCouplingLogic
    fun prepareUnsubscribeMessage(
        onResult: (PEStatus) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_UNSUBSCRIBE).apply {
            // Unsubscribe replies go through the same handler type as subscribe replies, so
            // onResult receives the same PEStatus result.
            replyTo = Messenger(SubscribeResponseHandler(onResult, onError, context))
        }
    }

    @HardCouplingLogic
    fun preparePredictMessage(
        chargerPluginTs: Long,
        onResult: (PEStatus, Long) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_PREDICT).apply {
            // bundleOf stores the timestamp as a Long under KEY_CHARGER_PLUGIN_TS. No other
            // request in this class fills the data bundle.
            data = bundleOf(KEY_CHARGER_PLUGIN_TS to chargerPluginTs)
            // Unlike the subscribe handler, this one hands onResult a Long alongside the PEStatus.
            replyTo = Messenger(PredictResponseHandler(onResult, onError, context))
        }
    }

    @HardCouplingLogic
    fun prepareGetUserPatternsMessage(
        onResult: (PEStatus, List<BatteryChargeUserPattern?>) -> Unit,
        onError: (ErrorInfo) -> Unit,
        context: Context
    ): Message {
        return Message.obtain(null, MSG_GET_USER_PATTERNS).apply {
            // The list type allows null entries, so onResult must tolerate null patterns.
            replyTo = Messenger(GetUserPatternResponseHandler(onResult, onError, context))
        }
    }

    @HardCouplingLogic
    fun prepareResetModelMessage(context: Context): Message {
        return Message.obtain(null, MSG_RESET_MODEL).apply {
            // Reset-model and charger-plug-out requests take no callbacks. Their handlers receive
            // only the context, so these methods give the caller no result or error hook.
            replyTo = Messenger(ResetModelResponseHandler(context))
        }
    }

    @HardCouplingLogic
    fun prepareChargerPlugOutMessage(context: Context): Message {
        return Message.obtain(null, MSG_UPDATE_CHARGER_PLUG_OUT).apply {
            replyTo = Messenger(ChargerPlugOutResponseHandler(context))
        }
    }

}
