// Stand-in for the AI service app's app-usage model: answers AppUsageModel's requests, predicting
// from the device's usage stats.
package com.motorola.aiservices.standin

import android.Manifest
import android.app.usage.UsageEvents
import android.app.usage.UsageStatsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.appusage.model.PredictedApp
import com.motorola.aiservices.sdk.appusage.connection.PredictResponseHandler.Companion.KEY_PREDICTED_APPS
import com.motorola.aiservices.sdk.appusage.connection.SubscribeResponseHandler.Companion.KEY_PERMISSIONS_RESULT
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus.Companion.PE_FAILED
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus.Companion.PE_STATUS_ALREADY_SUBSCRIBED
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus.Companion.PE_STATUS_MANDATORY_PERMISSIONS_MISSING
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus.Companion.PE_STATUS_NONE
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus.Companion.PE_STATUS_NO_SUBSCRIPTION
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus.Companion.PE_STATUS_TRAINING_NOT_COMPLETED
import com.motorola.aiservices.sdk.appusage.data.AppUsageStatus.Companion.PE_SUCCESS
import com.motorola.aiservices.sdk.appusage.message.AppUsageMessage.Companion.KEY_TIMESTAMP_MILLS
import com.motorola.aiservices.sdk.appusage.message.AppUsageMessage.Companion.MSG_HAS_PERMISSIONS
import com.motorola.aiservices.sdk.appusage.message.AppUsageMessage.Companion.MSG_PREDICT
import com.motorola.aiservices.sdk.appusage.message.AppUsageMessage.Companion.MSG_RESET_MODEL
import com.motorola.aiservices.sdk.appusage.message.AppUsageMessage.Companion.MSG_SUBSCRIBE
import com.motorola.aiservices.sdk.appusage.message.AppUsageMessage.Companion.MSG_UNSUBSCRIBE
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase

/**
 * Keeps one subscription. A prediction for a time ranks the apps by their launches within an hour
 * of that time of day over the week before it.
 */
class AppUsageProtocol : Protocol {
    override val useCases = setOf(UseCase.APP_USAGE)
    private var subscribed = false

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        when (request.what) {
            MSG_SUBSCRIBE -> {
                val code = when {
                    subscribed -> PE_STATUS_ALREADY_SUBSCRIBED
                    !hasUsageAccess(context) -> PE_STATUS_MANDATORY_PERMISSIONS_MISSING
                    else -> PE_STATUS_NONE
                }
                subscribed = subscribed || code == PE_STATUS_NONE
                replySuccess(request, status(code).apply { putSerializable(KEY_PERMISSIONS_RESULT, permissions(context)) })
            }
            MSG_UNSUBSCRIBE -> {
                replySuccess(request, status(if (subscribed) PE_STATUS_NONE else PE_STATUS_NO_SUBSCRIPTION))
                subscribed = false
            }
            MSG_PREDICT -> predict(context, request)
            MSG_RESET_MODEL -> replySuccess(request, Bundle())
            MSG_HAS_PERMISSIONS -> replySuccess(request, bundleOf(KEY_PERMISSIONS_RESULT to permissions(context)))
            else -> return false
        }
        return true
    }

    private fun predict(context: Context, request: Message) {
        if (!hasUsageAccess(context)) return replyError(request, ErrorCode.EXECUTION_FAILED.code, "No usage access")
        if (!subscribed) return replySuccess(request, status(PE_STATUS_NO_SUBSCRIPTION))
        val time = request.data.getLong(KEY_TIMESTAMP_MILLS).takeIf { it > 0 } ?: System.currentTimeMillis()
        val events = context.getSystemService(UsageStatsManager::class.java).queryEvents(time - WEEK, time)
        val launches = HashMap<String, Int>()
        val event = UsageEvents.Event()
        while (events.getNextEvent(event)) {
            val offset = Math.floorMod(time - event.timeStamp, DAY)
            if (event.eventType == UsageEvents.Event.ACTIVITY_RESUMED && (offset <= HOUR || offset >= DAY - HOUR)) {
                launches.merge(event.packageName, 1, Int::plus)
            }
        }
        val total = launches.values.sum()
        if (total == 0) return replySuccess(request, status(PE_STATUS_TRAINING_NOT_COMPLETED))
        val apps = launches.entries.sortedByDescending { it.value }.map { PredictedApp(it.key, 100f * it.value / total) }
        replySuccess(request, status(PE_STATUS_NONE).apply { putParcelableArrayList(KEY_PREDICTED_APPS, ArrayList(apps)) })
    }

    private fun hasUsageAccess(context: Context) =
        context.checkSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED

    private fun permissions(context: Context) = hashMapOf(
        Manifest.permission.PACKAGE_USAGE_STATS to context.checkSelfPermission(Manifest.permission.PACKAGE_USAGE_STATS),
        Manifest.permission.BLUETOOTH_CONNECT to context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT),
    )

    /** PE_SUCCESS with no status code, else PE_FAILED with [code]. */
    private fun status(code: Int) =
        bundleOf("status" to (if (code == PE_STATUS_NONE) PE_SUCCESS else PE_FAILED), "statusCode" to code)

    private companion object {
        const val HOUR = 3_600_000L
        const val DAY = 24 * HOUR
        const val WEEK = 7 * DAY
    }
}
