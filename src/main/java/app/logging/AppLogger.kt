package app.logging

import android.util.Log

/**
 * The app's logger: every message goes to logcat under the caller's tag, with the method name
 * first when one is given.
 */
object AppLogger {
    fun trace(tag: String, method: String) = Log.v(tag, method)

    fun trace(tag: String, method: String, msg: String?) = Log.v(tag, "$method: $msg")

    fun verbose(tag: String, msg: String?) = Log.v(tag, msg.toString())

    fun verbose(tag: String, method: String, msg: String?) = Log.v(tag, "$method: $msg")

    fun debug(tag: String, msg: String?) = Log.d(tag, msg.toString())

    fun debug(tag: String, method: String, msg: String?) = Log.d(tag, "$method: $msg")

    fun info(tag: String, msg: String?) = Log.i(tag, msg.toString())

    fun info(tag: String, method: String, msg: String?) = Log.i(tag, "$method: $msg")

    fun warn(tag: String, msg: String?) = Log.w(tag, msg.toString())

    fun warn(tag: String, method: String, msg: String?) = Log.w(tag, "$method: $msg")

    fun error(tag: String, method: String, msg: String?) = Log.e(tag, "$method: $msg")

    fun error(tag: String, method: String, e: Throwable) = Log.e(tag, method, e)
}
