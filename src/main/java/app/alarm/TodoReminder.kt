package app.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.gd.aiwnext.deal.Cards.TDLInnerCard
import com.gd.aiwnext.deal.Receivers.TDLReceiver
import java.util.Calendar

/**
 * id is the PendingIntent request code shared by schedule and cancel; externalId reaches the
 * receiver as the "external" extra.
 */
data class TodoContent(
        val id: Int,
        val externalId: Int,
        val time: String,
        val date: String,
        val note: String,
        val listName: String
)

/**
 * pendingId becomes `id`, which is the request code, and elementId becomes `externalId`.
 */
fun buildTodoContent(card: TDLInnerCard, list: String) = card.run {
    TodoContent(pendingId, elementId, time, date, name, list)
}

fun schedule(context: Context, todo: TodoContent) {
    val timeSplit = todo.time.split(":".toRegex())
    val dateSplit = todo.date.split("\\.".toRegex())

    // A date without three dot-separated parts or a time without two colon-separated parts throws;
    // the month is shifted to Calendar's 0-based form below.
    val hour = Integer.parseInt(timeSplit[0])
    val minute = Integer.parseInt(timeSplit[1])
    val day = Integer.parseInt(dateSplit[0])
    val month = Integer.parseInt(dateSplit[1]) - 1
    val year = Integer.parseInt(dateSplit[2])

    val calendar = Calendar.getInstance()
    calendar.set(Calendar.YEAR, year)
    calendar.set(Calendar.MONTH, month)
    calendar.set(Calendar.DAY_OF_MONTH, day)
    calendar.set(Calendar.HOUR_OF_DAY, hour)
    calendar.set(Calendar.MINUTE, minute)
    calendar.set(Calendar.SECOND, 0)

    val alarmTime = calendar.timeInMillis

    val secondIntent = Intent(context, TDLReceiver::class.java)
    // The extras carry the stored date and time strings, not the parsed numbers.
    secondIntent.putExtra("note", todo.note)
    secondIntent.putExtra("time", todo.time)
    secondIntent.putExtra("date", todo.date)
    secondIntent.putExtra("id", todo.id)
    secondIntent.putExtra("external", todo.externalId)
    secondIntent.putExtra("LIST_NAME", todo.listName)
    // Scheduling the same id again reuses this PendingIntent with the new extras, and setting it
    // again replaces the earlier alarm time.
    val alarmPending = PendingIntent.getBroadcast(context, todo.id, secondIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    val manager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        manager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime, alarmPending)
    } else {
        manager.setExact(AlarmManager.RTC_WAKEUP, alarmTime, alarmPending)
    }
}

/**
 * positionIndex must equal the id used in schedule; the notification tag here differs from the
 * notes tag, so a note and a to-do with the same number do not clear each other's notification.
 */
fun cancel(context: Context, positionIndex: Int, removeNotification: Boolean) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // Same PendingIntent object, PI with the matching Intent (action, data, type, class), and PI created by same package.
    alarmManager.cancel(PendingIntent.getBroadcast(context, positionIndex,
            Intent(context, TDLReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

    if (removeNotification) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel("com.gd.aiwnext.deal.Tdl", positionIndex)
    }
}
