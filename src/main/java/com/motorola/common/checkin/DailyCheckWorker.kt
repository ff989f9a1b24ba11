/*
 * A WorkManager worker that runs CheckinReporter.dailyCheck, plus a scheduler that enqueues it as
 * unique periodic work every three hours, only while the battery is not low. The worker runs more
 * often than uploads happen: the reporter's own one-day gate decides whether anything is sent.
 */
package com.motorola.common.checkin

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.Worker
import app.logging.AppLogger
import java.util.concurrent.TimeUnit

internal class DailyCheckWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(
    appContext,
    workerParams
) {

    override fun doWork(): Result {
        AppLogger.info(logTag, "doWork", "running...")
        CheckinReporter.instance.dailyCheck()
        // Always reports success because dailyCheck catches and logs its own exceptions, so
        // WorkManager never retries this run.
        return Result.success()
    }

    companion object {
        private val logTag: String = DailyCheckWorker::class.java.simpleName
        fun schedule(context: Context) {
            AppLogger.debug(logTag, "startDailyCheck")
            // A three-hour period with the one-day gate in dailyCheck gives at most one upload per
            // day, landing within a few hours after each day has passed.
            val request = PeriodicWorkRequest.Builder(
                DailyCheckWorker::class.java, 3,
                TimeUnit.HOURS
            )
                .setConstraints(Constraints.Builder().setRequiresBatteryNotLow(true).build())
                .addTag("AP daily check")
                .build()
            // REPLACE cancels any existing work with this unique name and enqueues the new
            // request, so each schedule call restarts the period.
            WorkManager.getInstance(context)
                .enqueueUniquePeriodicWork("AP daily check", ExistingPeriodicWorkPolicy.REPLACE, request)
        }
    }
}
