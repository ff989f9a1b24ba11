/*
 * Builds the Android Message objects for the app-usage requests but does not send them. Each
 * builder tags a fresh Message with one of the request codes below. It sets replyTo to a Messenger
 * wrapping a new handler, so the service's reply for that request reaches the caller's own
 * callbacks. Only the predict request carries a data Bundle; the other builders send nothing
 * beyond the code and the reply target.
 */
package com.motorola.aiservices.sdk.appusage.message

import android.content.Context
import android.os.Bundle
import android.os.Message
import android.os.Messenger

import com.motorola.aiservices.controller.appusage.model.PredictedApp
import com.motorola.aiservices.sdk.appusage.connection.PermissionsResultHandler
import com.motorola.aiservices.sdk.appusage.connection.PredictResponseHandler
import com.motorola.aiservices.sdk.appusage.connection.ResetModelResponseHandler
import com.motorola.aiservices.sdk.appusage.connection.SubscribeResponseHandler
import com.motorola.aiservices.sdk.appusage.connection.UnsubscribeResponseHandler
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo

internal class  AppUsageMessage {

    /**
     * The request codes become Message.what on each outgoing message. KEY_TIMESTAMP_MILLS is the
     * Bundle key under which the predict message stores its Long timestamp.
     */
    companion object {
        const val MSG_SUBSCRIBE = 1
        const val MSG_UNSUBSCRIBE = 2
        const val MSG_PREDICT = 3
        const val MSG_RESET_MODEL = 4
        const val MSG_HAS_PERMISSIONS = 5
        const val KEY_TIMESTAMP_MILLS = "timestampInMills"
    }

    /**
     * This message carries no data. PermissionsResultHandler gets both callbacks and the context,
     * so a reply surfaces either as a map from String to Int or as an ErrorInfo.
     */
    fun prepareCheckPermissions(onResult: (HashMap<String, Int>) -> Unit, onError: (ErrorInfo?) -> Unit, context: Context): Message {
        return Message.obtain(null, MSG_HAS_PERMISSIONS).apply {
            replyTo = Messenger(PermissionsResultHandler(onResult, onError, context))
        }
    }

     /**
      * The timestamp is stored as a Long under KEY_TIMESTAMP_MILLS; for example, 1700000000000L
      * goes in unchanged. The reply handler passes onResult a status and the list of PredictedApp.
      */
     fun preparePredictMessage(timestampInMills: Long, onResult: (AppUsageStatus, ArrayList<PredictedApp>) -> Unit, onError: (ErrorInfo?) -> Unit, context: Context): Message {
        return Message.obtain(null, MSG_PREDICT).apply {
            data = Bundle().apply {
                putLong(KEY_TIMESTAMP_MILLS, timestampInMills)
            }
            replyTo = Messenger(PredictResponseHandler(onResult, onError, context))
        }
    }

    /**
     * No callbacks are taken here; ResetModelResponseHandler only receives the context, so the
     * caller gets no result or error function from this builder.
     */
    fun prepareResetModelMessage(context: Context): Message {
        return Message.obtain(null, MSG_RESET_MODEL).apply {
            replyTo = Messenger(ResetModelResponseHandler(context))
        }
    }

    /**
     * A subscribe reply yields a status and a nullable map, so onResult must cope with a null map.
     */
    fun prepareSubscribeMessage(onResult: (AppUsageStatus, HashMap<String, Int>?) -> Unit, onError: (ErrorInfo?) -> Unit, context: Context): Message {
        return Message.obtain(null, MSG_SUBSCRIBE).apply {
            replyTo = Messenger(SubscribeResponseHandler(onResult, onError, context))
        }
    }

    /**
     * An unsubscribe reply yields only an AppUsageStatus, or an ErrorInfo through onError.
     */
    fun prepareUnsubscribeMessage(onResult: (AppUsageStatus) -> Unit, onError: (ErrorInfo?) -> Unit, context: Context): Message {
        return Message.obtain(null, MSG_UNSUBSCRIBE).apply {
            replyTo = Messenger(UnsubscribeResponseHandler(onResult, onError, context))
        }
    }
}
