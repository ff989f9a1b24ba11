package app.compat

import android.os.Build

abstract class ThrowableSuppression : c2.a_2() {

    /**
     * An unknown SDK level counts as new enough, so off Android the addSuppressed path is taken.
     */
    private fun isApiAtLeast(min: Int): Boolean =
        SdkVersion.sdkInt?.let { it >= min } ?: true

    override fun a(cause: Throwable, exception: Throwable) {
        if (isApiAtLeast(Build.VERSION_CODES.KITKAT)) {
            cause.addSuppressed(exception)
        } else {
            // Below KITKAT the superclass handles the pair instead.
            super.a(cause, exception)
        }
    }

    private object SdkVersion {
        // Read through reflection; null when not running on Android or the value is not positive
        val sdkInt: Int? = runCatching {
            Class.forName("android.os.Build\$VERSION")
                .getField("SDK_INT")
                .get(null) as? Int
        }.getOrNull()?.takeIf { it > 0 }
    }
}
