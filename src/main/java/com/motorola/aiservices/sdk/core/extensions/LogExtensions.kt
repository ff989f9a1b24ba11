package com.motorola.aiservices.sdk.core.extensions

import android.util.Log
import com.motorola.aiservices.sdk.core.log.Logger

// These are inline, so a default tag is read in the caller's frame and names the caller.

/**
 * Logs a debug message with an optional tag, only when [Logger.DEBUG] is set.
 */
inline fun logD(tag: String = Logger.tag, desc: () -> String) {
    // desc runs only when DEBUG is on, so building the message costs nothing otherwise.
    if (Logger.DEBUG) Log.d(tag, desc())
}

/**
 * Logs an error message with an optional tag.
 */
inline fun logE(tag: String = Logger.tag, desc: () -> String) {
    // Errors, info and warnings ignore DEBUG and always evaluate desc.
    Log.e(tag, desc())
}

/**
 * Logs an informational message with an optional tag.
 */
inline fun logI(tag: String = Logger.tag, desc: () -> String) {
    Log.i(tag, desc())
}

/**
 * Logs a verbose message with an optional tag, only when [Logger.DEBUG] is set.
 */
inline fun logV(tag: String = Logger.tag, desc: () -> String) {
    if (Logger.DEBUG) Log.v(tag, desc())
}

/**
 * Logs a warning message with an optional tag.
 */
inline fun logW(tag: String = Logger.tag, desc: () -> String) {
    Log.w(tag, desc())
}
