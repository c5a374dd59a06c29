/*
 * Tells whether the alarms notification channel is switched on, treating devices without channels
 * as enabled.
 */
package app.sync

import android.app.NotificationManager
import android.content.Context
import android.os.Build

class NotificationChannelChecker(val context: Context) {

    fun isChannelEnabled(): Boolean {
        // Notification channels exist only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(
                Context.NOTIFICATION_SERVICE
            ) as NotificationManager
            val channel = notificationManager.getNotificationChannel("NEW_CHANNEL_ALARMS")
            // A blocked channel has importance NONE; any other level counts as enabled.
            return channel.importance != NotificationManager.IMPORTANCE_NONE
        }

        return true
    }

}
