// Stand-in for the AI service app's phishing detector: answers PhishingModel's requests and
// IMotAIService.checkUrl, judging each URL from its text.
package com.motorola.aiservices.standin

import android.content.Context
import android.net.Uri
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.IMotAIService
import com.motorola.aiservices.controller.phishing.model.PhishingParams
import com.motorola.aiservices.controller.phishing.model.PhishingResult
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase

/**
 * A URL is safe when its host, or a domain above it, is whitelisted, or when it shows none of the
 * usual signs of phishing: an IP address or a hidden user part for a host, a punycode label, a
 * deep chain of subdomains, or a lure word in the host.
 */
class PhishingProtocol : Protocol {
    override val useCases = setOf(UseCase.PHISHING)
    private val whitelist = linkedSetOf<String>()

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        val params = request.data.getParcelable<PhishingParams>("url")
        when (request.what) {
            PREDICT -> {
                val url = params?.inputUrl
                if (url == null) replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "No URL to check")
                else replySuccess(request, bundleOf("result" to PhishingResult(isSafe(url), null)))
                return true
            }
            GET_WHITELIST -> {}
            PUT_IN_WHITELIST -> whitelist += params?.inputWhitelist.orEmpty().mapNotNull(::hostOf)
            REMOVE_FROM_WHITELIST -> whitelist -= params?.inputWhitelist.orEmpty().mapNotNull(::hostOf).toSet()
            else -> return false
        }
        replySuccess(request, bundleOf("result" to PhishingResult(null, whitelist.toList())))
        return true
    }

    override fun aidlBinder(context: Context) = object : IMotAIService.Stub() {
        override fun checkUrl(url: String?) = url != null && isSafe(url)
    }

    private fun isSafe(url: String): Boolean {
        val host = hostOf(url) ?: return false
        if (whitelist.any { host == it || host.endsWith(".$it") }) return true
        val labels = host.split('.')
        return !(IP_ADDRESS.matches(host) || '@' in url || labels.any { it.startsWith("xn--") } ||
            labels.size > 4 || LURES.any { it in host })
    }

    private fun hostOf(url: String) = Uri.parse(if ("://" in url) url else "http://$url").host?.lowercase()

    private companion object {
        const val PREDICT = 1
        const val GET_WHITELIST = 2
        const val PUT_IN_WHITELIST = 3
        const val REMOVE_FROM_WHITELIST = 4
        val IP_ADDRESS = Regex("""\d{1,3}(\.\d{1,3}){3}""")
        val LURES = listOf("login", "signin", "verify", "secure", "account", "update", "wallet")
    }
}
