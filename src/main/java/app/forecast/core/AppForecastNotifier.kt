/*
 * Posts or cancels one high-importance notification whose tap opens the forecast settings
 * activity. showNotification creates its channel on first use and picks the body text by whether
 * the AI service is enabled. It posts under NOTIFICATION_ID, and cancelNotification uses the same
 * id to remove it.
 */
package app.forecast.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.feature.AiFeatureChecker
import app.resources.DrawableIds
import app.resources.StringIds
import app.zram.AppSettings
import com.motorola.appforecast.APApplication

object AppForecastNotifier {
    fun cancelNotification() {
        val appContext = APApplication.getAppContext()
        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }

    fun showNotification() {
        val appContext = APApplication.getAppContext()
        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when it is missing, so later calls reuse the one already
        // registered.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val notificationChannel = NotificationChannel(
                CHANNEL_ID, "Moto App Forecast", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val intent = Intent()
        intent.setClassName(
            "com.motorola.appforecast",
            "com.motorola.appforecast.ui.activity.AppForecastSettingsActivity")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0 for this
        // intent, and FLAG_IMMUTABLE stops the receiver from altering it.
        val pendingIntent = PendingIntent.getActivity(
            appContext,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val contentText = if (AiFeatureChecker.isAiServiceEnabled()) {
            appContext.getString(StringIds.usageAccessLostAiService)
        } else {
            appContext.getString(StringIds.usageAccessLostEngine)
        }
        val title = appContext.getString(StringIds.usageAccessLostTitle)
        val style = NotificationCompat.BigTextStyle()
        style.bigText(contentText)
        style.setBigContentTitle(title)
        // Auto-cancel plus setOngoing(false) lets a tap or swipe dismiss it, and BigTextStyle
        // shows the full body when expanded.
        val notification = NotificationCompat.Builder(appContext, CHANNEL_ID)
            .setSmallIcon(DrawableIds.iconInfo)
            .setColor(AppSettings.getAttrColor(android.R.attr.colorAccent))
            .setAutoCancel(true)
            .setOngoing(false)
            .setContentTitle(title)
            .setContentText(contentText)
            .setStyle(style)
            .setContentIntent(pendingIntent)
            .build()
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * Id 1 differs from ZRamNotifier's 2, so both notifications can be shown at once without
     * replacing each other.
     */
    private const val NOTIFICATION_ID = 1
    private const val CHANNEL_ID = "com.motorola.appforecast.high"
}
