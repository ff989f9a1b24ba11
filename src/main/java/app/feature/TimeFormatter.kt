/*
 * Formats millisecond values as text: durations as zero-padded hours:minutes:seconds, and epoch
 * times as date-time strings in the default locale.
 */
package app.feature

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeFormatter {
    private fun formatTime(timeMillis: Long, pattern: String): String {
        val simpleDateFormat = SimpleDateFormat(pattern, Locale.getDefault())
        val result = simpleDateFormat.format(Date(timeMillis))
        return result
    }

    fun formatDuration(milliseconds: Long): String {
        // Hours are not capped at 24, and leftover milliseconds are dropped; for example, 3723500
        // ms gives 01:02:03.
        val hours = milliseconds / 3600000
        val minutes = (milliseconds - hours * 3600000) / 60000
        val seconds = (milliseconds - hours * 3600000 - minutes * 60000) / 1000
        return buildString {
            append(if (hours < 10) "0" else "")
            append(hours)
            append(":")
            append(if (minutes < 10) "0" else "")
            append(minutes)
            append(":")
            append(if (seconds < 10) "0" else "")
            append(seconds)
        }
    }

    fun formatDateTime(timeMillis: Long): String {
        return formatTime(timeMillis, "yyyy-MM-dd HH:mm:ss")
    }
}
