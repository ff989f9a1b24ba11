/*
 * Keeps three counters in CheckinPrefs and, at most once per day, publishes them as a check-in
 * event with a feature-status string, then zeroes them. dailyCheck compares the last check time
 * stored in prefs and saves the new time before calling uploadAndReset. Counters are reset only
 * after upload returns. If publishing throws, dailyCheck logs the error; the counts are kept, but
 * another attempt waits a full interval. The single instance is created lazily.
 */
package com.motorola.common.checkin

import app.feature.AiFeatureChecker
import com.motorola.android.checkin.provider.CheckinEventWrapper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import app.core.AppContextHolder
import app.logging.AppLogger
import app.prefs.CheckinPrefs
import java.util.concurrent.TimeUnit

/**
 * @brief Report adaptive performance information to check-in service
 */
internal class CheckinReporter private constructor() : KoinComponent {
    private val contextHolder: AppContextHolder by inject()
    /**
     * Arguments are positional: empty strings fill acc40, algoc, accuc, evntc and status, and the
     * built status string is passed last, so upload stores it under the key type.
     */
    private fun uploadAndReset() {
        upload(
            CheckinPrefs.getAccCount70().toString(),
            "",
            "",
            "",
            "",
            CheckinPrefs.getLowCount().toString(),
            CheckinPrefs.getSameCount().toString(),
            "",
            buildStatusString()
        )
        // Reached only if upload returned normally; an exception skips these resets, so the counts
        // carry into the next upload.
        CheckinPrefs.setAccCount70(0)
        CheckinPrefs.setSameCount(0)
        CheckinPrefs.setLowCount(0)
    }

    private fun buildStatusString(): String {
        // For example, adaptive performance on, the feature off and quick launch on give
        // "APON-ZOFF-QON".
        return StringBuilder()
            .append(if (AiFeatureChecker.isAdaptivePerformanceEnabled()) "APON" else "APOFF")
            .append("-")
            .append(if (AiFeatureChecker.isFeatureEnabled()) "ZON" else "ZOFF")
            .append("-")
            .append(if (AiFeatureChecker.isQuickLaunchSupported()) "QON" else "QOFF")
            .toString()
    }

    private fun upload(
        acc70: String,
        acc40: String,
        algoc: String,
        accuc: String,
        evntc: String,
        lowc: String,
        samec: String,
        status: String,
        type: String
    ) {
        AppLogger.info(
            LOG_TAG,
            "upload",
            "acc70: " + acc70 + ", acc40: " + acc40 + ", algoc: " + algoc + ", accuc: " + accuc +
                    ", evntc: " + evntc + ", lowc: " + lowc + ", samec: " + samec + ", status: " + status + ", type: " + type
        )
        val event = CheckinEventWrapper(CHECKIN_TAG, CHECKIN_TITLE, CHECKIN_APP_VERSION)
        event.setValue("acc70", acc70)
        event.setValue("acc40", acc40)
        event.setValue("algoc", algoc)
        event.setValue("accuc", accuc)
        event.setValue("evntc", evntc)
        event.setValue("lowc", lowc)
        event.setValue("samec", samec)
        event.setValue("status", status)
        event.setValue("type", type)
        // The event is published through the content resolver of the context injected by Koin.
        event.publish(contextHolder.context.contentResolver)
    }

    fun dailyCheck() {
        try {
            val lastCheckTime = CheckinPrefs.getLastCheckTime()
            val now = System.currentTimeMillis()
            // If the clock has moved backwards, the difference is negative, so uploads are skipped
            // until the clock is a full day past the stored time.
            if (now - lastCheckTime < UPLOAD_CHECK_INTERVAL) {
                AppLogger.debug(LOG_TAG, "dailyCheck", "Too frequently! Ignore this time!")
                return
            }
            // The stamp is written before uploading, so a failed upload is not retried until
            // another full interval has passed.
            CheckinPrefs.setLastCheckTime(now)
            uploadAndReset()
        } catch (e: Exception) {
            AppLogger.error(LOG_TAG, "dailyCheck", e)
        }
    }

    fun incrementAccCount70() {
        CheckinPrefs.setAccCount70(CheckinPrefs.getAccCount70() + 1)
    }

    fun incrementSameCount() {
        CheckinPrefs.setSameCount(CheckinPrefs.getSameCount() + 1)
    }

    fun incrementLowCount() {
        CheckinPrefs.setLowCount(CheckinPrefs.getLowCount() + 1)
    }

    companion object {
        private val LOG_TAG: String = CheckinReporter::class.java.simpleName
        private const val CHECKIN_TAG = "SMART_PERF"
        private const val CHECKIN_TITLE = "Result"
        private const val CHECKIN_APP_VERSION = "1.0"
        /**
         * One day, 86,400,000 ms.
         */
        private val UPLOAD_CHECK_INTERVAL = TimeUnit.DAYS.toMillis(1)
        /**
         * The lazy singleton is synchronized by default. contextHolder is injected lazily, so Koin
         * must be started before the first upload.
         */
        val instance: CheckinReporter by lazy {
            CheckinReporter()
        }
    }
}
