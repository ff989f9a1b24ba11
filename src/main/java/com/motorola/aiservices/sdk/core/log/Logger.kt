/*
 * Builds log tags: on non-production builds the tag names the calling class, taken from the stack
 * trace, and on user builds without the intcfg tag it is always the fixed default.
 */
package com.motorola.aiservices.sdk.core.log

import android.os.Build
import java.util.regex.Matcher
import java.util.regex.Pattern

object Logger {
    private const val TAG_PREFIX = "AISDK."
    private const val DEFAULT_TAG = "AISDK.AiServices"
    private val ANONYMOUS_CLASS_PATTERN: Pattern = Pattern.compile("(\\$\\d+)+$")
    /**
     * Stack depth of the frame that reads tag; putting another call between a caller and this
     * getter changes which class gets named.
     */
    private const val CLASS_STACK_INDEX = 3

    private val isProductBuild: Boolean =
        Build.TYPE == "user" && !Build.TAGS.contains("intcfg")

    val DEBUG: Boolean = !isProductBuild

    val tag: String
        get() =
            if (DEBUG) {
                // Extract the tag from the current stack trace
                var className: String = Thread.currentThread().stackTrace[CLASS_STACK_INDEX].className
                val matcher: Matcher = ANONYMOUS_CLASS_PATTERN.matcher(className)
                if (matcher.find()) {
                    // Strips trailing anonymous-class suffixes, so com.x.Foo$1$2 becomes com.x.Foo
                    // and the tag becomes AISDK.Foo.
                    className = matcher.replaceAll("")
                }
                TAG_PREFIX +
                    className.substring(
                        className.lastIndexOf('.') + 1,
                    )
            } else {
                DEFAULT_TAG
            }
}
