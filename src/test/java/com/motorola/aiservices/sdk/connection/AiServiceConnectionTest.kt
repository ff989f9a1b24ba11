/*
 * Checks the two service connection kinds: the messenger one, bound by a use case intent, and the
 * AIDL one, bound by the interface name. The first test follows the published state through a bind
 * with extras, an unbind and a refused bind. The second checks that unbindFromService releases a
 * connection both while its bind is pending and after its service was lost. The third checks that
 * the AIDL kind fails with ERROR when no service is installed.
 */
package com.motorola.aiservices.sdk.connection

import com.motorola.aiservices.IMotAIService
import com.motorola.aiservices.sdk.connection.AIConnectionState.CONNECTED
import com.motorola.aiservices.sdk.connection.AIConnectionState.ERROR
import com.motorola.aiservices.sdk.connection.AIConnectionState.UNKNOWN
import com.motorola.aiservices.sdk.model.UseCase
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AiServiceConnectionTest {
    @Test
    fun stateFollowsBindUnbindAndBindFailure() {
        val app = Host.boot()
        Host.installAiServices()
        val connection = AiServiceConnectionMessengerImpl(app)
        val states = mutableListOf<AIConnectionState>()
        // The recorded list opens with UNKNOWN, the value held before any bind.
        connection.state.subscribe { states += it }

        // The last two arguments travel as intent extras, should_load true and timeout 500, and
        // the next lines read them back from the started service intent.
        assertTrue(connection.bindToService(UseCase.APP_USAGE.intent, true, 500))
        val bound = shadowOf(app).nextStartedService
        assertEquals("com.motorola.aiservices", bound.`package`)
        assertTrue(bound.getBooleanExtra("should_load", false))
        assertEquals(500, bound.getIntExtra("timeout", 0))
        // Unbinding waits for binder to be set, so CONNECTED appears among the recorded states.
        Host.awaitUntil { connection.binder != null }
        connection.unbindFromService()
        Host.refuseBind(UseCase.APP_USAGE.intent)
        // After refuseBind the next bind for this action returns false and the state moves to
        // ERROR, the last expected entry.
        assertFalse(connection.bindToService(UseCase.APP_USAGE.intent))
        assertEquals(listOf(UNKNOWN, CONNECTED, UNKNOWN, ERROR), states)
    }

    @Test
    fun unbindReleasesAPendingBindAndOneWhoseServiceWasLost() {
        val app = Host.boot()
        Host.installAiServices()
        // Each entry pairs a connection factory with the action that kind binds to, so both kinds
        // go through the same pending and lost steps.
        val kinds = listOf<Pair<() -> AIServiceConnection<*>, String>>(
            { AiServiceConnectionMessengerImpl(app) } to UseCase.APP_USAGE.intent,
            { AIServiceConnectionAidlImpl(app) } to IMotAIService::class.java.name,
        )
        val unbound = kinds.flatMap { (connection, action) ->
            val pending = connection().apply { bindToService(action) }
            // pending is unbound at once, before its service has had a chance to connect.
            pending.unbindFromService()
            val lost = connection().apply { bindToService(action) }
            Host.awaitUntil { lost.binder != null }
            // The service's process died.
            lost.onServiceDisconnected(null)
            // lost had its binder set and was then disconnected, yet the unbind must still release
            // it.
            lost.unbindFromService()
            listOf(pending, lost)
        }
        // The shadow keeps unbound connections in order, so the expected list is pending then lost
        // for the messenger kind, followed by the same pair for AIDL.
        assertEquals(unbound, shadowOf(app).unboundServiceConnections)
    }

    @Test
    fun aidlBindFailsWhenNoServiceAnswersItsAction() {
        val app = Host.boot()
        val connection = AIServiceConnectionAidlImpl(app)
        // With no installAiServices in this test, nothing answers the action.
        assertFalse(connection.bindToService(IMotAIService::class.java.name))
        assertEquals(ERROR, connection.state.value)
    }
}
