/*
 * Posts or cancels the zram notification, a high-importance message whose tap opens the zram
 * settings activity. It follows the same steps as AppForecastNotifier but uses its own channel,
 * fixed text and NOTIFICATION_ID 2, so the two notifications can be shown side by side.
 */
package app.forecast.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import app.resources.DrawableIds
import app.resources.StringIds
import app.zram.AppSettings
import com.motorola.appforecast.APApplication

object ZRamNotifier {
    fun cancelNotification() {
        val appContext = APApplication.getAppContext()
        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }

    fun showNotification() {
        val appContext = APApplication.getAppContext()
        val notificationManager = appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when getNotificationChannel returns null, so later calls do
        // not register it again.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
            val notificationChannel = NotificationChannel(
                CHANNEL_ID, "Moto App Forecast ZRam", NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(notificationChannel)
        }
        val intent = Intent()
        intent.setClassName(
            "com.motorola.appforecast",
            "com.motorola.appforecast.ui.activity.ZRamSettingsActivity")
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_CANCEL_CURRENT swaps out any earlier PendingIntent with request code 0 for this
        // intent, and FLAG_IMMUTABLE keeps its contents fixed.
        val pendingIntent = PendingIntent.getActivity(
            appContext,
            0,
            intent,
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val contentText = appContext.getString(StringIds.zramNotificationText)
        val title = appContext.getString(StringIds.zramNotificationTitle)
        val style = NotificationCompat.BigTextStyle()
        style.bigText(contentText)
        style.setBigContentTitle(title)
        // Auto-cancel with setOngoing(false) lets the user dismiss it by tapping or swiping, and
        // the BigTextStyle carries the same title and text for the expanded view.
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
     * cancelNotification and showNotification share this id, so a repeated show replaces the
     * posted notification instead of stacking a second one.
     */
    private const val NOTIFICATION_ID = 2
    private const val CHANNEL_ID = "com.motorola.appforecast.zram.high"
}
