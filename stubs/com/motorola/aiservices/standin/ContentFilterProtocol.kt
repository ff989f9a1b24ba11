// Stand-in for the AI service app's content-filter model: answers ContentFilterModel's requests.
package com.motorola.aiservices.standin

import android.content.Context
import android.os.Message
import android.util.Patterns
import androidx.core.os.bundleOf
import com.motorola.aiservices.controller.contentfilter.model.ContentFilterType
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.model.UseCase

/**
 * Reads the text in chunks of the given size; a chunk that holds an e-mail address or a phone
 * number makes the text UNSAFE.
 */
class ContentFilterProtocol : Protocol {
    override val useCases = setOf(UseCase.CONTENT_FILTER)

    override fun answer(context: Context, useCase: UseCase, request: Message): Boolean {
        if (request.what != MSG_CONTENT_FILTER_CLASSIFICATION) return false
        val content = request.data.getString("content")
        val chunkSize = request.data.getInt("chunk_size")
        if (content.isNullOrBlank() || chunkSize <= 0) {
            replyError(request, ErrorCode.INVALID_INPUT_PARAMS.code, "A text and a chunk size above 0 are needed")
            return true
        }
        val unsafe = content.chunked(chunkSize).any { Patterns.EMAIL_ADDRESS.matcher(it).find() || PHONE.containsMatchIn(it) }
        replySuccess(request, bundleOf("result" to (if (unsafe) ContentFilterType.UNSAFE else ContentFilterType.SAFE).code))
        return true
    }

    private companion object {
        const val MSG_CONTENT_FILTER_CLASSIFICATION = 1
        /** Seven digits or more, spaces or dashes between them. */
        val PHONE = Regex("""\+?\d(?:[ -]?\d){6,}""")
    }
}
