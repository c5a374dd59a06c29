/*
 * Turns a stored note's date, time and repeat settings into one exact AlarmManager alarm that
 * broadcasts to NotificationsReceiver, and removes that alarm again. schedule parses the note's
 * day.month.year date and hour:minute time. It keeps a start that is still ahead. Otherwise it
 * walks a passed start forward in steps of the note's interval until the time is no longer behind
 * now, and reports the moved date and time through the optional listener before it registers the
 * alarm. Both schedule and cancel use the note id as the PendingIntent request code, which is how
 * cancel finds the alarm that schedule set. cancel can also clear the shown notification and mark
 * the note as stopped in the fragment, the database and the sync queue.
 */
package app.alarm

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Build
import app.alarms.NotesFragment
import com.gd.aiwnext.deal.App
import com.gd.aiwnext.deal.Receivers.NotificationsReceiver
import java.util.Calendar
import java.util.GregorianCalendar

/**
 * Stored form of a note as schedule reads it; date must split on '.' into three numbers and time
 * on ':' into two, while interval and intpicker are handed as text to parseInterval and parseUnit.
 */
data class NoteContent(
        val id: Int,
        val note: String,
        val title: String,
        val date: String,
        val time: String,
        val interval: String,
        val intpicker: String
)

/**
 * Mutable holder of a note's date and time parts.
 */
data class NoteDateTime(
        var hour: Int = 0,
        var minute: Int = 0,
        var day: Int = 0,
        var month: Int = 0,
        var year: Int = 0
)

/**
 * Schedules the reminder of a note with [AlarmManager].
 * A start time that has already passed is moved forward by the note's interval,
 * unless the interval is 0 or [fromFeedback] is set.
 */
fun schedule(context: Context,
             noteContent: NoteContent,
             firstTimeSetExact: Boolean = false,
             onIntervalDeltaUpdateListener: ((id: Int, date: String, time: String) -> Unit)? = null,
             fromFeedback: Boolean = false) {
    /**
     * Day comes first in the date, then month, then year; a missing part throws
     * IndexOutOfBoundsException and a non-numeric part throws NumberFormatException.
     */
    val timeSplit = noteContent.time.split(":".toRegex())
    val dateSplit = noteContent.date.split("\\.".toRegex())

    val hour = timeSplit[0].toInt()
    val minute = timeSplit[1].toInt()
    val day = dateSplit[0].toInt()
    /**
     * Calendar months are 0-based, so "05" becomes 4.
     */
    val month = dateSplit[1].toInt() - 1
    val year = dateSplit[2].toInt()

    var noteDateTime = NoteDateTime(hour, minute, day, month, year)

    val calendar = Calendar.getInstance()
    calendar.set(Calendar.YEAR, noteDateTime.year)
    calendar.set(Calendar.MONTH, noteDateTime.month)
    calendar.set(Calendar.DAY_OF_MONTH, noteDateTime.day)
    calendar.set(Calendar.HOUR_OF_DAY, noteDateTime.hour)
    calendar.set(Calendar.MINUTE, noteDateTime.minute)
    calendar.set(Calendar.SECOND, 0)

    val startTime = calendar.timeInMillis

    val interval = parseInterval(context, noteContent.interval)
    val intpicker = parseUnit(context, noteContent.intpicker)

    var millisTime: Long

    // Set when a passed start time was moved forward by the interval
    var rescheduled = false

    /**
     * A start still ahead, or an interval of 0, is used unchanged; this also keeps a zero step out
     * of the loops below, which could otherwise never end.
     */
    if (startTime > System.currentTimeMillis() || interval == 0) {
        millisTime = calendar.timeInMillis
    } else if (fromFeedback) {
        millisTime = calendar.timeInMillis
    } else {
        val millis = calendar.timeInMillis
        val step: Long
        when {
            intpicker == 0 -> {
                // minutes
                step = (interval * AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15).toLong()
                // The step is interval × 60000 ms, so an interval of 10 gives 600000; the first
                // candidate is always one step after the start, and steps are added until the
                // candidate is no longer before now.
                var finalMillis = millis + step
                while (finalMillis < System.currentTimeMillis()) {
                    finalMillis += step
                }

                millisTime = finalMillis
            }
            intpicker == 1 -> {
                // hours
                step = (interval * AlarmManager.INTERVAL_DAY / 24).toLong()
                // An interval of 2 gives 2 × 86400000 / 24 = 7200000 ms.
                var finalMillis = millis + step
                while (finalMillis < System.currentTimeMillis()) {
                    finalMillis += step
                }

                millisTime = finalMillis
            }
            intpicker == 2 -> {
                // days
                step = (interval * AlarmManager.INTERVAL_DAY).toLong()
                // Each day counts as 86400000 ms, so an interval of 3 gives 259200000.
                var finalMillis = millis + step
                while (finalMillis < System.currentTimeMillis()) {
                    finalMillis += step
                }

                millisTime = finalMillis
            }
            intpicker == 3 -> {
                // weeks
                step = (interval * AlarmManager.INTERVAL_DAY * 7).toLong()
                // An interval of 1 gives 7 × 86400000 = 604800000 ms.
                var finalMillis = millis + step
                while (finalMillis < System.currentTimeMillis()) {
                    finalMillis += step
                }

                millisTime = finalMillis
            }
            intpicker == 4 -> {
                // months
                val cd = Calendar.getInstance()
                cd.timeInMillis = System.currentTimeMillis()
                // Steps along the note's months, starting one interval after its own month
                var year = noteDateTime.year
                // For example, month 10 (November) with an interval of 3 gives 13, which becomes
                // one year later and month 1 (February).
                var month = noteDateTime.month + interval
                if (month > 11) {
                    year += month / 12
                    month %= 12
                }
                cd.set(year, month, 1)

                var maxDay = cd.getActualMaximum(Calendar.DAY_OF_MONTH)

                // Adds further intervals while getActualMaximum reports fewer days than the note's
                // day, or while that day's time has already passed.
                while (noteDateTime.day > maxDay || GregorianCalendar(year, month, noteDateTime.day, noteDateTime.hour, noteDateTime.minute).timeInMillis < System.currentTimeMillis()) {
                    // Continuing the example, a note on day 31 finds February with 28 or 29 days,
                    // so the month moves on by 3 to 4 (May), which has 31.
                    month += interval
                    if (month > 11) {
                        year += month / 12
                        month %= 12
                    }
                    cd.set(year, month, 1)
                    maxDay = cd.getActualMaximum(Calendar.DAY_OF_MONTH)
                }
                cd.set(year, month, noteDateTime.day, noteDateTime.hour, noteDateTime.minute, 0)

                millisTime = cd.timeInMillis
            }
            intpicker == 5 -> {
                // years
                val cd = Calendar.getInstance()
                cd.timeInMillis = System.currentTimeMillis()

                // The first candidate is always one interval after the note's own year, even if
                // the date in that year is still ahead.
                var year = noteDateTime.year + interval

                // The note's 0-based month and day are placed in the first year along its interval
                // whose date has not passed.
                while (GregorianCalendar(year, noteDateTime.month, noteDateTime.day, noteDateTime.hour, noteDateTime.minute).timeInMillis < System.currentTimeMillis()) year += interval
                cd.set(year, noteDateTime.month, noteDateTime.day, noteDateTime.hour, noteDateTime.minute, 0)

                millisTime = cd.timeInMillis
            }
            // An unknown unit has no step
            else -> throw NullPointerException()
        }

        val cal = GregorianCalendar.getInstance()
        cal.timeInMillis = millisTime

        // After a move, the result is read back with a 1-based month, while the unmoved path keeps
        // the parsed 0-based month; the last argument passed to formatDateWithPadding is
        // !rescheduled, so it differs between these two cases.
        noteDateTime = NoteDateTime()
        noteDateTime.year = cal.get(Calendar.YEAR)
        noteDateTime.month = cal.get(Calendar.MONTH) + 1
        noteDateTime.day = cal.get(Calendar.DAY_OF_MONTH)
        noteDateTime.hour = cal.get(Calendar.HOUR_OF_DAY)
        noteDateTime.minute = cal.get(Calendar.MINUTE)

        rescheduled = true
    }

    val stringDate = formatDateWithPadding(noteDateTime.day, noteDateTime.month, noteDateTime.year, !rescheduled)

    val stringMinute = noteDateTime.minute.toString()
    val stringHour = noteDateTime.hour.toString()

    /**
     * Only the minute is zero-padded: hour 9 and minute 5 give "9:05".
     */
    val time = if (stringMinute.length == 1) {
        "$stringHour:0$stringMinute"
    } else {
        "$stringHour:$stringMinute"
    }

    /**
     * The listener gets the id with the moved date and time only when the time was moved; an
     * unchanged start does not call it.
     */
    if (rescheduled) {
        onIntervalDeltaUpdateListener?.invoke(noteContent.id, stringDate, time)
    }

    val mID = noteContent.id

    val secondIntent = Intent(context, NotificationsReceiver::class.java)
    secondIntent.putExtra("id", noteContent.id)
    secondIntent.putExtra("note", noteContent.note)
    secondIntent.putExtra("TITLE", noteContent.title)
    secondIntent.putExtra("interval", interval.toString())
    secondIntent.putExtra("date", stringDate)
    secondIntent.putExtra("time", time)
    secondIntent.putExtra("intpicker", intpicker.toString())
    secondIntent.putExtra("timeinmillis", millisTime)
    /**
     * True when the chosen time is already behind now, as with fromFeedback or a passed start
     * whose interval is 0.
     */
    val intentaftersleep = millisTime < System.currentTimeMillis()

    secondIntent.putExtra("startaftersleep", intentaftersleep)
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * The request code is the note id; FLAG_UPDATE_CURRENT makes an existing PendingIntent for the
     * same id take these new extras.
     */
    val pendingIntent = PendingIntent.getBroadcast(context, mID, secondIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

    /**
     * With firstTimeSetExact, any alarm already registered under this PendingIntent is removed
     * before the new one is set.
     */
    if (firstTimeSetExact) {
        alarmManager.cancel(pendingIntent)
    }

    /**
     * On API 23 and up, setExactAndAllowWhileIdle lets the alarm fire while the device is in Doze.
     */
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, millisTime, pendingIntent)
    } else {
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, millisTime, pendingIntent)
    }
}

/**
 * Extras are not compared when matching, so this bare Intent finds the alarm that schedule
 * registered with full extras, as long as positionIndex equals the note's id.
 */
fun cancel(context: Context, positionIndex: Int, deactivateList: Boolean, removeNotification: Boolean) {
    val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    // Same PendingIntent object, PI with the matching Intent (action, data, type, class), and PI created by same package.
    alarmManager.cancel(PendingIntent.getBroadcast(context, positionIndex,
            Intent(context, NotificationsReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))

    if (removeNotification) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The tag and positionIndex together identify the notification, and both must equal the
        // values it was posted with.
        notificationManager.cancel("com.gd.aiwnext.deal.Notes", positionIndex)
    }

    // Marks the note as not running through NotesFragment, writes run = false for it in the
    // database, then queues a notes sync.
    if (deactivateList) {
        NotesFragment.setNoteRunning(positionIndex, false)

        App.instance.database.updateNote(positionIndex, ContentValues().apply {
            put("run", false)
        })

        App.instance.dataSyncManager.queueNotesSync()
    }
}
