/*
 * Decodes a transition reply into a HarTransitionResult and passes it to onResult, while error
 * replies go straight to onError. The reply Bundle holds one JSON string under "result". fromJson
 * reads its transition_result array and maps each entry's activity name, transition type and
 * elapsed time onto HARResult and TransitionType constants. HarTransitionMessagePreparing attaches
 * this handler as a request's replyTo.
 */
package com.motorola.aiservices.sdk.har.connection

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.Log

import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.motorola.aiservices.controller.har.model.HARResult
import com.motorola.aiservices.controller.har.model.HarTransitionResult
import com.motorola.aiservices.controller.har.model.TransitionEvent
import com.motorola.aiservices.controller.har.model.TransitionType
import com.motorola.aiservices.sdk.core.log.Logger
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import com.motorola.aiservices.sdk.handler.ModelHandler

internal class HARTransitionResponseHandler(
    private val onResult: (HarTransitionResult) -> Unit,
    private val onError: (ErrorInfo?) -> Unit,
    context: Context
) : ModelHandler(context) {

    override fun onMessageSuccess(data: Bundle) {
        // Make sure custom Parcelable Bundles can be unmarshalled
        data.classLoader = HARTransitionResponseHandler::class.java.classLoader
        // A missing key yields the empty default, which fromJson turns into a result with no
        // events.
        val result = data.getString(RESULT_KEY,"")
        val transitionResult = fromJson(result)
        onResult.invoke(transitionResult)
    }

    override fun onErrorReceived(info: ErrorInfo) {
        onError.invoke(info)
    }

    /**
     * An entry with an empty name or type is dropped without a log. A name that matches no enum
     * constant makes valueOf throw, and that entry is logged and dropped while the rest are kept,
     * so three entries with one unknown type give two events.
     */
    private fun fromJson(json : String) : HarTransitionResult {
        if (TextUtils.isEmpty(json)) {
            return HarTransitionResult(mutableListOf<TransitionEvent>())
        }
        val jsonParser = JsonParser()
        val events: MutableList<TransitionEvent> = java.util.ArrayList()

        try {
            // Parse to get transition_result array
            val transitionResultArray =
                jsonParser.parse(json).asJsonObject.getAsJsonArray(
                    KEY_TRANSITION_RESULT
                )

            transitionResultArray.forEach {
                val transitionResult = it.asJsonObject
                val activityNameStr = transitionResult.get(KEY_ACTIVITY_NAME).asString
                val transitionTypeStr = transitionResult.get(KEY_TRANSITION_TYPE).asString
                val elapsedTime = transitionResult.get(KEY_ELAPSED_TIME).asLong
                if(!TextUtils.isEmpty(activityNameStr) && !TextUtils.isEmpty(transitionTypeStr)) {
                    try {
                        val activity = HARResult.valueOf(activityNameStr)
                        val transitionType = TransitionType.valueOf(transitionTypeStr)
                        events.add(TransitionEvent(activity,transitionType,elapsedTime))
                    } catch (ex : IllegalArgumentException) {
                        Log.e(
                            Logger.tag,
                            "ignoring unknown activity:$activityNameStr with transition:$transitionTypeStr"
                        )
                    }
                }
            }
            if (Logger.DEBUG) Log.d(Logger.tag, "TransitionResult $events")
        } catch (ex: JsonParseException) {
            Log.e(
                Logger.tag,
                "Encountered exception " + ex.message
                .toString() + " while parsing json"
            )
        }
        return HarTransitionResult(events)
    }
    companion object {
        private const val RESULT_KEY = "result"

        private const val KEY_TRANSITION_RESULT = "transition_result"
        private const val KEY_ACTIVITY_NAME = "activity_name"
        private const val KEY_TRANSITION_TYPE = "transition_type"
        /**
         * Elapsed time is read as a Long under this key.
         */
        private const val KEY_ELAPSED_TIME = "elapsed_nano_realtime"
    }
}
