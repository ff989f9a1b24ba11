/*
 * Starts a suspend lambda with one receiver directly on the calling thread, with no dispatching.
 * startCoroutineUndispatched reports the outcome to a completion continuation, while runInScope
 * returns the value or COROUTINE_SUSPENDED to its caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import q2.m0_2
import q2.u_2

import v2.B_2
import v2.J_2

fun startCoroutineUndispatched(
    block: suspend (Any?) -> Any?,
    receiver: Any?,
    completion: Continuation<Any?>
) {
    probeCoroutineCreated(completion).let { continuation ->
        val result = kotlin.runCatching {
            completion.context.let {
                // The value from J_2.c is kept so the finally block can pass it back to J_2.a,
                // even when the block throws.
                val oldValue = J_2.c(it, null)

                try {
                    @Suppress("UNCHECKED_CAST")
                    (block as Function2<Any?, Continuation<Any?>, Any?>).invoke(
                        receiver,
                        continuation
                    )
                } finally {
                    J_2.a(it, oldValue)
                }
            }
        }.getOrElse {
            // This return leaves the whole function, so a failed start is reported once and is
            // never also resumed with a value.
            continuation.resumeWithException(it)
            return
        }
        // On COROUTINE_SUSPENDED the block keeps the continuation and resumes it later itself.
        if (result !== COROUTINE_SUSPENDED) {
            continuation.resume(result)
        }
    }
}

fun runInScope(scope: B_2<*>, receiver: Any?, block: suspend (Any?) -> Any?): Any? {
    val deferredResult = runCatching {
        @Suppress("UNCHECKED_CAST")
        (block as Function2<Any?, B_2<*>, Any?>).invoke(receiver, scope)
    }.let {
        // A thrown failure is passed on as a u_2 built from the exception instead of propagating
        // here.
        if (it.isFailure) u_2(it.exceptionOrNull()!!)
        else it.getOrNull()
    }
    if (deferredResult === COROUTINE_SUSPENDED) {
        return COROUTINE_SUSPENDED
    }
    return scope.h0(deferredResult).let {
        if (it === m0_2.b) COROUTINE_SUSPENDED
        else if (it is u_2) throw it.a
        else m0_2.h(it)
    }
}
