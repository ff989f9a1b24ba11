/*
 * Parses the feature provider's content URI once and returns that instance.
 */
package app.feature

import android.net.Uri

object AppForecastProvider {
    private val authorityUri: Uri = Uri.parse("content://com.motorola.appforecast.feature")

    fun getFeatureUri(): Uri {
        return authorityUri
    }
}
