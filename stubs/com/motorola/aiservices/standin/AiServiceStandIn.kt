// Stand-in for the AI service app (package com.motorola.aiservices): the one Service behind every
// bind action of the SDK, answering each request through its use-case family's Protocol.
package com.motorola.aiservices.standin

import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Messenger
import android.util.Log
import com.motorola.aiservices.IMotAIService
import com.motorola.aiservices.sdk.model.UseCase

class AiServiceStandIn : Service() {
    private val protocols = PROTOCOLS.map { it() }

    /**
     * A Messenger for a use case's action, whose requests go to the families that serve that use
     * case; on the IMotAIService action, the binder of the family that gives one.
     */
    override fun onBind(intent: Intent): IBinder? {
        if (intent.action == IMotAIService::class.java.name) {
            return protocols.firstNotNullOfOrNull { it.aidlBinder(this) }
        }
        val useCase = UseCase.values().firstOrNull { it.intent == intent.action } ?: return null
        return Messenger(Handler(Looper.getMainLooper()) { request ->
            if (protocols.none { useCase in it.useCases && it.answer(this, useCase, request) }) {
                Log.w("AiServiceStandIn", "No answer to ${request.what} on $useCase")
            }
            true
        }).binder
    }
}
