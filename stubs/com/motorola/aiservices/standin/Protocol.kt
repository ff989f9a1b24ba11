// Stand-in for the AI service app: how one use-case family's message protocol plugs into
// AiServiceStandIn.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Bundle
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.IMotAIService
import com.motorola.aiservices.sdk.model.UseCase

/**
 * One use-case family's side of the SDK's message protocol. Each family is a class in its own
 * file in this folder, added with one line to [PROTOCOLS]; each service instance makes its own.
 */
interface Protocol {
    /** The use cases whose bind actions this family answers on. */
    val useCases: Set<UseCase>

    /** Answers [request], sent on [useCase]'s binding; false when the request is not this family's. */
    fun answer(context: Context, useCase: UseCase, request: Message): Boolean

    /** The binder this family gives on the IMotAIService action, if it serves that action. */
    fun aidlBinder(context: Context): IMotAIService.Stub? = null
}

/** Every use-case family the stand-in serves, one line each. */
val PROTOCOLS: List<() -> Protocol> = listOf(
    ::AppUsageProtocol,
)

/** Replies to [request] with success (what 1) and [data]. */
fun replySuccess(request: Message, data: Bundle) = reply(request, 1, data)

/** Replies to [request] with an error (what -1): an SDK error code and its message. */
fun replyError(request: Message, errorCode: Int, message: String) =
    reply(request, -1, bundleOf("error_code" to errorCode, "error_message" to message))

private fun reply(request: Message, what: Int, data: Bundle) =
    request.replyTo.send(Message.obtain(null, what).also { it.data = data })
