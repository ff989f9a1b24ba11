/*
 * Robolectric tests that boot the app through Host and check two things: asking to disable
 * hibernation from the Application context returns true and starts the auto-revoke permissions
 * screen for the package in the intent's data, and an async task whose Callable throws still calls
 * back, with null as its result.
 */
package com.motorola.mya

import android.content.Intent
import com.motorola.mya.generic.MyaTaskExecutor
import com.motorola.mya.lib.engine.MyaPermission
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import java.util.concurrent.Callable
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MyaTest {
    @Test
    fun hibernationScreenOpensFromTheApplicationContext() {
        val app = Host.boot()
        assertTrue(MyaPermission.disableMayaHibernation(app))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_AUTO_REVOKE_PERMISSIONS, "package:com.motorola.moto"), listOf(started.action, started.dataString))
    }

    @Test
    fun aTaskThatThrowsStillCompletes() {
        Host.boot()
        val results = CopyOnWriteArrayList<String?>()
        MyaTaskExecutor().executeAsync(Callable<String?> { throw IllegalStateException("no result") }) { results += it }
        // awaitUntil idles the main looper between checks so a callback posted there can run, and
        // fails after its timeout instead of hanging if no result ever arrives.
        Host.awaitUntil { results.isNotEmpty() }
        assertEquals(listOf(null), results)
    }
}
