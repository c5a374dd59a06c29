/*
 * Computes the next trigger time for an alarm from its "h:m" time and type, then registers an
 * exact wake-up broadcast to AlarmsReceiver with the system AlarmManager. copyWithWeekTexts builds
 * the AlarmContent from an AlarmRecord, and scheduleAlarm parses the time and picks the date.
 * Types 1 and 3 pick the next daily occurrence, type 2 picks the next selected weekday, and any
 * other type schedules nothing. setAlarm then packs every field into intent extras. The content id
 * is the PendingIntent request code, so scheduling the same id again replaces the earlier alarm
 * and its extras.
 */
package app.alarm

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import app.model.AlarmRecord
import com.gd.aiwnext.deal.Receivers.AlarmsReceiver
import java.util.Calendar

object AlarmScheduler {

    /**
     * The fields are mutable so that copyWithWeekTexts can overwrite the week texts after
     * construction; time must be "h:m" for scheduleAlarm.
     */
    data class AlarmContent(
        var id: Int,
        var type: Int,
        var time: String?,
        var uri: String?,
        var name: String?,
        var volume: Int,
        var fwi: String?,
        var swi: String?,
        var twi: String?,
        var ftwi: String?,
        var vibrate: Boolean,
        var everyDay: Boolean,
        var gentleWake: Boolean,

    )

    /**
     * time is wall-clock epoch milliseconds. The extra keys are what the receiver reads: name goes
     * under "comment", id under "index" and ftwi under "fthwi".
     */
    fun setAlarm(context: Context, content: AlarmContent, time: Long, days: String) {
        val intent = Intent(context, AlarmsReceiver::class.java).apply {
            putExtra("Uri", content.uri)
            putExtra("comment", content.name)
            putExtra("index", content.id)
            putExtra("type", content.type)
            putExtra("time", content.time)
            putExtra("volume", content.volume)
            putExtra("days", days)
            putExtra("fwi", content.fwi)
            putExtra("swi", content.swi)
            putExtra("twi", content.twi)
            putExtra("fthwi", content.ftwi)
            putExtra("vibrate", content.vibrate)
            putExtra("REPEAT_EVERYDAY", content.everyDay)
            putExtra("GENTLE_WAKEUP", content.gentleWake)
        }

        /**
         * The same id with the same receiver component gives back the same PendingIntent, and
         * FLAG_UPDATE_CURRENT replaces its extras; recent Android releases require a mutability
         * flag such as FLAG_IMMUTABLE.
         */
        val pendingIntent =
            PendingIntent.getBroadcast(context, content.id, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        /**
         * setExactAndAllowWhileIdle exists from API 23 and can fire during Doze; older releases
         * fall back to setExact.
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, pendingIntent)
        else
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent)
    }

    /**
     * Record fields go into AlarmContent by position. The record's week texts are then replaced
     * by the arguments.
     */
    @JvmStatic
    fun copyWithWeekTexts(
        alarmsCard: AlarmRecord,
        fwi: String,
        swi: String,
        twi: String,
        ftwi: String,
    ): AlarmContent {
        // The arguments are positional, so their order must match the AlarmContent constructor;
        // pendingId becomes id, which later serves as the request code.
        val content = AlarmContent(
            alarmsCard.pendingId,
            alarmsCard.type,
            alarmsCard.time,
            alarmsCard.uri,
            alarmsCard.comment,
            alarmsCard.volume,
            alarmsCard.firstWeek,
            alarmsCard.secondWeek,
            alarmsCard.thirdWeek,
            alarmsCard.fourthWeek,
            alarmsCard.vibrate,
            alarmsCard.repeatEveryday,
            alarmsCard.gentleWakeup
        )
        content.fwi = fwi
        content.swi = swi
        content.twi = twi
        content.ftwi = ftwi
        return content;
    }

    @JvmStatic
    fun scheduleAlarm(context: Context, content: AlarmContent, days: String) {
        // A null time throws here; text without a colon or with non-digits throws in the lines
        // below. For example, "7:05" gives h=7 and m=5.
        val timer: String = content.time!!;
        val aTimer = timer.split(Regex(":"),0).toTypedArray()
        val h = aTimer[0].toInt()
        val m = aTimer[1].toInt()
        if (content.type == 1) {
            // Next occurrence of h:m, today if still ahead, otherwise tomorrow
            val alarmDateCalendar = Calendar.getInstance()
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(System.currentTimeMillis())
            alarmDateCalendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR))
            alarmDateCalendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH))
            alarmDateCalendar.set(Calendar.HOUR_OF_DAY, h)
            alarmDateCalendar.set(Calendar.MINUTE, m)
            alarmDateCalendar.set(Calendar.SECOND, 0)
            // Example with the time now at 14:30: an alarm at 9:00 goes to tomorrow, one at 14:45
            // stays today, and 14:30 itself counts as passed. Calendar is lenient by default, so
            // day+1 on the last day of a month rolls over into the next month.
            if (h < calendar.get(Calendar.HOUR_OF_DAY)) {
                alarmDateCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
            } else if (h > calendar.get(Calendar.HOUR_OF_DAY)) {
                alarmDateCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
            } else if (h == calendar.get(Calendar.HOUR_OF_DAY)) {
                if (m < calendar.get(Calendar.MINUTE)) {
                    alarmDateCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
                } else if (m > calendar.get(Calendar.MINUTE)) {
                    alarmDateCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
                } else if (m == calendar.get(Calendar.MINUTE)) {
                    alarmDateCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
                }
            }
            setAlarm(context, content, alarmDateCalendar.timeInMillis, days)
        } else if (content.type == 2) {
            // days holds one Calendar.DAY_OF_WEEK digit per selected weekday
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(System.currentTimeMillis())
            // Each character is parsed as a single digit; for example, "26" selects Monday (2) and
            // Friday (6). An empty string leaves diffArray empty, so reading diffArray[0] below
            // throws.
            val day = days.toCharArray()
            val diffArray = LongArray(day.size)
            val calendarAlarm = Calendar.getInstance()
            calendarAlarm.set(Calendar.HOUR_OF_DAY, h)
            calendarAlarm.set(Calendar.MINUTE, m)
            calendarAlarm.set(Calendar.SECOND, 0)
            for (i in diffArray.indices) {
                val d = Character.toString(day[i]).toInt()
                // Setting DAY_OF_WEEK stays inside the current calendar week, so days earlier in
                // the week, or today at a passed time, give a negative difference.
                calendarAlarm.set(Calendar.DAY_OF_WEEK, d)
                diffArray[i] = calendarAlarm.timeInMillis - System.currentTimeMillis()
            }
            var expired = true
            for (i in diffArray.indices) {
                if (expired && diffArray[i] > 0) {
                    expired = false
                }
            }
            if (!expired) {
                // Closest selected day still ahead in this week
                var diffPos = 0
                var first = true
                var minValue: Long = diffArray[0]
                for (i in diffArray.indices) {
                    if (first && diffArray[i] > 0) {
                        minValue = diffArray[i]
                        diffPos = i
                        first = false
                    } else if (!first && diffArray[i] > 0 && diffArray[i] < minValue) {
                        minValue = diffArray[i]
                        diffPos = i
                    }
                }
                calendarAlarm.set(Calendar.DAY_OF_WEEK, Character.toString(day[diffPos]).toInt())
            } else {
                // All selected days have passed: earliest of them, one week later
                var minValue: Long = diffArray[0]
                var minPos = 0
                for (i in diffArray.indices) {
                    if (diffArray[i] < minValue) {
                        minValue = diffArray[i]
                        minPos = i
                    }
                }
                calendarAlarm.set(Calendar.DAY_OF_WEEK, Character.toString(day[minPos]).toInt())
                // calendarA reads the day of month after the weekday change, so adding 7 counts
                // from the chosen day; lenient overflow crosses month ends.
                val calendarA = Calendar.getInstance()
                calendarA.setTimeInMillis(calendarAlarm.timeInMillis)
                calendarAlarm.set(Calendar.DAY_OF_MONTH, calendarA.get(Calendar.DAY_OF_MONTH) + 7)
            }
            setAlarm(context, content, calendarAlarm.timeInMillis, days)
        } else if (content.type == 3) {
            // Type 3 does the same as type 1 without copying year and month, and here an equal
            // minute falls into the else branch, giving tomorrow.
            val alarmDateCalendar = Calendar.getInstance()
            alarmDateCalendar.set(Calendar.HOUR_OF_DAY, h)
            alarmDateCalendar.set(Calendar.MINUTE, m)
            alarmDateCalendar.set(Calendar.SECOND, 0)
            val calendar = Calendar.getInstance()
            calendar.setTimeInMillis(System.currentTimeMillis())
            if (h < calendar.get(Calendar.HOUR_OF_DAY)) {
                alarmDateCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
            } else if (h > calendar.get(Calendar.HOUR_OF_DAY)) {
                alarmDateCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
            } else if (h == calendar.get(Calendar.HOUR_OF_DAY)) {
                if (m > calendar.get(Calendar.MINUTE)) {
                    alarmDateCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH))
                } else {
                    alarmDateCalendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 1)
                }
            }
            setAlarm(context, content, alarmDateCalendar.timeInMillis, days)
        }
    }
}
