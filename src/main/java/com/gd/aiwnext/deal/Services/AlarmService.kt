/*
 * Posts an ongoing, full-screen alarm notification and keeps the service in the foreground until
 * the shared "Active" preference flag is false. onStartCommand reads the alarm's index, time and
 * comment from the start intent. It builds a compact view and an expanded view whose Stop and
 * Snooze buttons fire broadcasts made by createActionIntent. It then calls startForeground and
 * launches a coroutine that checks the flag once a second and stops the service when the flag
 * clears.
 */
package com.gd.aiwnext.deal.Services

import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import app.alarm.buildNotificationView
import app.alarm.formatTime
import com.gd.aiwnext.deal.AlarmOnGoing
import com.gd.aiwnext.deal.App
import com.gd.aiwnext.deal.R
import com.gd.aiwnext.deal.Receivers.AlarmsReceiver
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Calendar

class AlarmService : Service() {

    /**
     * The action type is also the request code, so Stop (2) and Snooze (1) get separate
     * PendingIntents. FLAG_UPDATE_CURRENT refreshes the extra of an existing one with the same
     * code.
     */
    fun createActionIntent(actionType: Int): PendingIntent {
        val actionIntent = Intent("ACTION_NOTIFICATION_ALARM")
        actionIntent.putExtra("ACTION_TYPE", actionType)
        return PendingIntent.getBroadcast(this, actionType, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        // When the system restarts this sticky service with a null intent, nothing is posted and
        // the service does not enter the foreground.
        intent?.let {

            // Both IDs come from the same "index" extra, defaulting to 1, so the notification ID
            // and the full-screen request code always match.
            val notificationID = it.getIntExtra("index", 1)
            val alarmID = it.getIntExtra("index", 1)

            val alarmScreenIntent = Intent(this, AlarmOnGoing::class.java)
            // The copied extras give AlarmOnGoing the same index, time and comment this
            // notification shows.
            val extras = it.extras
            if (extras != null) {
                alarmScreenIntent.putExtras(extras)
            }
            // Using the alarm ID as request code keeps the content intents of different alarms
            // from replacing each other.
            val contentIntent = PendingIntent.getActivity(this, alarmID, alarmScreenIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

            val timeStr = if (!it.getBooleanExtra("SNOOZED", false)) {
                // The "time" extra is expected as "hours:minutes"; for example, "07:30" gives hour
                // 7 and minute 30.
                val parts = it.getStringExtra("time")!!.split(":")
                formatTime(
                    this,
                    parts[0].toInt(),
                    parts[1].toInt(),
                    App.instance.preferencesManager.get("IS_24_HOUR_FORMAT", 0)!!
                )
            } else {
                // A snoozed alarm shows the time held in alarmRinger, not the "time" extra.
                val c = Calendar.getInstance()
                // snoozedAt is read as epoch milliseconds and turned into the local hour and
                // minute.
                c.timeInMillis = App.instance.alarmRinger.snoozedAt
                formatTime(
                    this,
                    c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE),
                    App.instance.preferencesManager.get("IS_24_HOUR_FORMAT", 0)!!
                )
            }

            // Title and text both fall back to the Alarm string when the comment is null or empty.
            val titleComment = it.getStringExtra("comment")
            val textComment = it.getStringExtra("comment")
            val title = if (titleComment.isNullOrEmpty()) getString(R.string.Alarm) else titleComment
            val text = if (textComment.isNullOrEmpty()) getString(R.string.Alarm) else textComment


            // The compact view shows the title, while the expanded view below shows the time as
            // its title and the comment as its text.
            val rv = buildNotificationView(this, timeStr, title, 1)

            val dismissStr = getString(R.string.Stop)
            val snoozeStr = getString(R.string.Snooze)
            // Action type 2 stops the alarm, 1 snoozes it
            val stopIntent = createActionIntent(2)
            val snoozeIntent = createActionIntent(1)
            val contentView = RemoteViews(packageName, R.layout.notification_view_with_actions)
            contentView.setTextViewText(R.id.title, timeStr.trim())
            contentView.setTextViewText(R.id.text, text.trim())
            contentView.setTextViewText(R.id.btn1, dismissStr)
            contentView.setTextViewText(R.id.btn2, snoozeStr)
            contentView.setOnClickPendingIntent(R.id.btn1, stopIntent)
            contentView.setOnClickPendingIntent(R.id.btn2, snoozeIntent)

            // setOngoing keeps the notification from being swiped away while the alarm rings.
            val notification = NotificationCompat.Builder(this)
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setSmallIcon(R.drawable.alarms_active)
                .setChannelId(AlarmsReceiver.newChannelId)
                .setGroup(AlarmsReceiver.groupName)
                .setSound(null)
                .setOngoing(true)
                .setFullScreenIntent(contentIntent, true)
                .setContentIntent(contentIntent)
                .setCustomContentView(rv)
                .setCustomBigContentView(contentView)
                .setCustomHeadsUpContentView(contentView)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .build()

            // The foreground notification uses the alarm index, so each alarm's notification
            // replaces any earlier one with the same index.
            startForeground(notificationID, notification)

            // This polling runs in GlobalScope, so it is not cancelled by the service's own
            // lifecycle.
            GlobalScope.launch {
                stopWhenInactive()
            }
        }

        return START_STICKY
    }

    /**
     * Keeps the service in the foreground only while an alarm is marked active: once dismiss,
     * snooze or auto-cancel clears the "Active" flag, the service stops itself.
     */
    private suspend fun stopWhenInactive() {
        val active = getSharedPreferences("Active", MODE_PRIVATE)
        while (active.getBoolean("Active", false)) delay(1000)
        stopSelf()
    }

    override fun onBind(intent: Intent?): IBinder? = null

}
