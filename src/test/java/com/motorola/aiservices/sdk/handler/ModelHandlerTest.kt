/*
 * Checks how ModelHandler turns a reply Message into a callback, calling handleMessage directly
 * with the payload in the message data. Success replies hand their bundle to onMessageSuccess.
 * Error and overload replies arrive as an ErrorInfo in onErrorReceived, and the message text falls
 * back to the unknown_error resource when the bundle has none.
 */
package com.motorola.aiservices.sdk.handler

import android.os.Bundle
import android.os.Message
import androidx.core.os.bundleOf
import com.motorola.aiservices.sdk.R
import com.motorola.aiservices.sdk.errorhandling.ErrorCode
import com.motorola.aiservices.sdk.errorhandling.ErrorInfo
import host.Host
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class ModelHandlerTest {
    @Test
    fun repliesBecomeSuccessErrorOrOverload() {
        val app = Host.boot()
        val results = mutableListOf<Any>()
        val handler = object : ModelHandler(app) {
            override fun onMessageSuccess(data: Bundle) {
                results += data.getString("result")!!
            }

            override fun onErrorReceived(info: ErrorInfo) {
                results += info
            }
        }
        // handleMessage runs synchronously here, so results fills in exactly the order of the
        // reply calls.
        fun reply(what: Int, data: Bundle = Bundle()) =
            handler.handleMessage(Message.obtain(null, what).also { it.data = data })

        reply(1, bundleOf("result" to "done"))
        reply(-1, bundleOf("error_code" to 40, "error_message" to "failed"))
        // A code without an error_message is expected to get the unknown_error string as its text.
        reply(-1, bundleOf("error_code" to 10))
        // An empty error bundle is expected as UNKNOWN_ERROR with that same fallback text.
        reply(-1)
        // An overload reply carries a fixed English message rather than a string resource.
        reply(-2)
        // This reply adds nothing: six replies are sent and only five entries are expected.
        reply(2)
        val unknown = app.getString(R.string.unknown_error)
        assertEquals(
            listOf(
                "done",
                ErrorInfo(ErrorCode.EXECUTION_FAILED, "failed"),
                ErrorInfo(ErrorCode.INVALID_INPUT_PARAMS, unknown),
                ErrorInfo(ErrorCode.UNKNOWN_ERROR, unknown),
                ErrorInfo(ErrorCode.TOO_MANY_REQUESTS, "Service is overloaded! Try again later."),
            ),
            results
        )
    }
}
