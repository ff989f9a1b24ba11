/*
 * Checks the daily check-in. The first dailyCheck publishes one SMART_PERF event carrying the
 * counters as strings and zeroes them; a second call within the same day publishes nothing and
 * keeps later increments. The schedule test calls schedule twice and expects a single unfinished
 * ENQUEUED entry under the unique work name.
 */
package com.motorola.common.checkin

import androidx.work.WorkInfo
import androidx.work.WorkManager
import app.prefs.CheckinPrefs
import com.motorola.android.checkin.provider.CheckinEventWrapper
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class DailyCheckTest {
    @Test
    fun dailyCheckPublishesOnceADayAndResetsTheCounters() {
        Host.boot()
        // Cleared so that single() below sees only this test's event.
        CheckinEventWrapper.published.clear()
        val reporter = CheckinReporter.instance
        reporter.incrementAccCount70()
        reporter.incrementAccCount70()
        reporter.incrementLowCount()
        reporter.incrementSameCount()
        reporter.dailyCheck()
        reporter.incrementSameCount()
        reporter.dailyCheck()

        val (event, values) = CheckinEventWrapper.published.single()
        assertEquals(listOf("SMART_PERF", "Result", "1.0"), event)
        // Two acc70 increments and one each of low and same give "2", "1", "1"; the later same
        // increment lands after the reset.
        assertEquals(listOf("2", "1", "1"), listOf(values["acc70"], values["lowc"], values["samec"]))
        // Reset by the first check; the second, within the day, sent nothing and kept the count.
        assertEquals(listOf(0, 0, 1), listOf(CheckinPrefs.getAccCount70(), CheckinPrefs.getLowCount(), CheckinPrefs.getSameCount()))
    }

    @Test
    fun scheduleEnqueuesTheUniquePeriodicWork() {
        val app = Host.boot()
        Host.initWorkManager(app)
        // Both calls use one unique name, and single() over unfinished infos fails if the second
        // call left another live entry.
        DailyCheckWorker.schedule(app)
        DailyCheckWorker.schedule(app)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("AP daily check").get()
        assertEquals(WorkInfo.State.ENQUEUED, work.single { !it.state.isFinished }.state)
    }
}
