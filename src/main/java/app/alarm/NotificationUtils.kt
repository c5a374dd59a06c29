/*
 * Top-level helpers for alarm and notification code: they format and parse date and time strings,
 * fill RemoteViews for note, reminder and to-do notifications, convert dp and px, and read
 * week-start and 24-hour settings. They also check input, connectivity and today or tomorrow, and
 * run delayed main-thread callbacks. Dates travel as "dd.MM.yyyy" strings built by formatDate and
 * read back by parseDateTimeMillis, and times as "H:mm" strings. The functions keep no state of
 * their own, and JvmName exposes them to Java as NotificationUtils static methods.
 */
@file:JvmName("NotificationUtils")

package app.alarm

import android.animation.Animator
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.view.View
import android.widget.RemoteViews
import app.sync.PreferencesManager
import com.gd.aiwnext.deal.R
import com.gd.aiwnext.deal.Receivers.NoteDoneReceiver
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Only onAnimationEnd runs the action; the other three callbacks do nothing.
 */
fun createAnimatorEndListener(action: () -> Unit): Animator.AnimatorListener {
    return object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {}
        override fun onAnimationEnd(animation: Animator) {
            action()
        }

        override fun onAnimationCancel(animation: Animator) {}
        override fun onAnimationStart(animation: Animator) {}
    }
}

/**
 * Month is zero-based like Calendar.MONTH, so day 5, month 0 gives "05.01." followed by the year.
 */
fun formatDate(day: Int, month: Int, year: Int) =
        formatDateWithPadding(day, month, year, true)

/**
 * Day and month are padded to two digits and the year is left as is; day 12, month 9 with
 * isZeroBasedMonth false gives "12.09." plus the year.
 */
fun formatDateWithPadding(day: Int, month: Int, year: Int, isZeroBasedMonth: Boolean): String {
    var fmonth = "${if (isZeroBasedMonth) month + 1 else month}"
    if (fmonth.length == 1) fmonth = "0$fmonth"
    var fday = "$day"
    if (fday.length == 1) fday = "0$fday"
    return "$fday.$fmonth.$year"
}

/**
 * Mode 2 forces 24-hour output and mode 1 forces 12-hour output; any other mode follows the system
 * setting. Only the hour and minute set on today's calendar reach the output.
 */
fun formatTime(context: Context, hours: Int, minutes: Int, mode: Int): String {
    val cal = Calendar.getInstance()
    cal.set(Calendar.HOUR_OF_DAY, hours)
    cal.set(Calendar.MINUTE, minutes)

    val formated = { time: Long ->
        val hhmmt = "HH:mm"
        val sdf = SimpleDateFormat(hhmmt)
        sdf.format(time)
    }

    val formated12 = { time: Long ->
        val hhmmt = "h:mm a"
        val sdf = SimpleDateFormat(hhmmt)
        sdf.format(time).lowercase(Locale.getDefault())
    }

    return when {
        mode == 2 -> formated(cal.timeInMillis)
        mode == 1 -> formated12(cal.timeInMillis)
        android.text.format.DateFormat.is24HourFormat(context) -> formated(cal.timeInMillis)
        else -> formated12(cal.timeInMillis)
    }
}

fun formatTimeString(context: Context, time: String, mode: Int): String {
    return if (time.isNotEmpty()) {
        val hoursMinutes = time.split(":")
        // Expects "H:mm", so "7:30" with mode 2 gives "07:30"; an empty string is returned
        // unchanged.
        formatTime(context, hoursMinutes[0].toInt(), hoursMinutes[1].toInt(), mode)
    } else  time
}

fun buildNoteView(context: Context, title: String?, text: String, info: String, textAppearance: Int, done: Int, noteId: Int): RemoteViews {
    val fTitle = title ?: ""

    val view: RemoteViews
    // textAppearance 1 picks the small layout and anything else the big one, but only 1 and 2 fill
    // in text.
    if (textAppearance == 1) view = RemoteViews(context.packageName, R.layout.notification_note_small)
    else view = RemoteViews(context.packageName, R.layout.notification_note_big)

    if (textAppearance == 1) {
        // With a blank title, the text moves up to the title row and info takes the second row.
        if (fTitle.trim().isEmpty()) {
            view.setTextViewText(R.id.title, text)
            view.setTextViewText(R.id.text, info)
        } else {
            view.setTextViewText(R.id.title, fTitle)
            if (text.trim().isEmpty()) view.setTextViewText(R.id.text, info)
            else view.setTextViewText(R.id.text, text)
        }
    } else if (textAppearance == 2) {
        if (fTitle.trim().isEmpty()) {
            view.setTextViewText(R.id.title, text)
            view.setViewVisibility(R.id.text, View.GONE)
            view.setTextViewText(R.id.info, info)

        } else {
            view.setTextViewText(R.id.title, fTitle)
            // Only truly empty text hides the row here; whitespace-only text is still shown.
            if (text.isEmpty()) view.setViewVisibility(R.id.text, View.GONE)
            else view.setTextViewText(R.id.text, text)

            view.setTextViewText(R.id.info, info)
        }
    }

    if (done != 0) {
        view.setTextViewText(R.id.btnDone, context.resources.getString(R.string.Done))
        view.setViewVisibility(R.id.btnDone, View.VISIBLE)

        val intent = Intent(context, NoteDoneReceiver::class.java)
        intent.putExtra("ID", noteId)

        // Using noteId as the request code keeps one PendingIntent per note, so
        // FLAG_UPDATE_CURRENT cannot overwrite another note's ID extra.
        val pendingIntent = PendingIntent.getBroadcast(context, noteId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        view.setOnClickPendingIntent(R.id.btnDone, pendingIntent)
    } else view.setViewVisibility(R.id.btnDone, View.GONE)

    return view
}

fun buildNotificationView(context: Context, title: String, text: String, done: Int): RemoteViews {
    var view: RemoteViews
    // done 1 picks the small layout, and any other value the big one; title and text are trimmed.
    if (done == 1) view = RemoteViews(context.packageName, R.layout.notification_view_small)
    else view = RemoteViews(context.packageName, R.layout.notification_view_big)


    val fTitle = title
    val fText = text
    view.setTextViewText(R.id.title, fTitle.trim())
    view.setTextViewText(R.id.text, fText.trim())

    return view
}

fun buildTodoView(context: Context, title: String, text: String, project: String, status: Int): RemoteViews {
    var view: RemoteViews
    // Status 1 picks the small layout, and a blank project shows the placeholder list name.
    if (status == 1) view = RemoteViews(context.packageName, R.layout.notification_tdl_small)
    else view = RemoteViews(context.packageName, R.layout.notification_tdl_big)


    val fTitle = title
    val fText = text
    view.setTextViewText(R.id.title, fTitle.trim())
    view.setTextViewText(R.id.text, fText.trim())
    val aList = project.trim()
    view.setTextViewText(R.id.listName,
            if (aList.isEmpty()) context.resources.getString(R.string.TodoPlaceholder) else aList)

    return view
}

/**
 * Reverses formatDate: "05.01.y" with "7:30" gives January 5 at 07:30:00 local time; milliseconds
 * keep the current clock value.
 */
fun parseDateTimeMillis(date: String, time: String): Long {
    val dateD = date.split(".")
    val timeT = time.split(":")

    val calendar = Calendar.getInstance()
    calendar.set(Calendar.YEAR, dateD[2].toInt())
    calendar.set(Calendar.MONTH, dateD[1].toInt() - 1)
    calendar.set(Calendar.DAY_OF_MONTH, dateD[0].toInt())

    calendar.set(Calendar.HOUR_OF_DAY, timeT[0].toInt())
    calendar.set(Calendar.MINUTE, timeT[1].toInt())
    calendar.set(Calendar.SECOND, 0)

    return calendar.timeInMillis
}

/**
 * With density 2.0, 16 dp becomes 32 px; pxToDp divides by the same factor.
 */
fun dpToPx(context: Context, dp: Float) =
    dp * context.resources.displayMetrics.density

fun pxToDp(context: Context, px: Float) =
        px / context.resources.displayMetrics.density

fun getFirstDayOfWeek(settings: SharedPreferences): Int {
    var firstDay = settings.getInt("WeekChange", 0)

    // A stored nonzero "WeekChange" is used directly as a Calendar day constant; 0 follows the
    // locale, limited to Sunday or Monday, so a Saturday locale yields Monday.
    if (firstDay == 0) {
        val calendar = Calendar.getInstance()
        firstDay = calendar.firstDayOfWeek

        if (!(firstDay == Calendar.SUNDAY || firstDay == Calendar.MONDAY)) {
            firstDay = Calendar.MONDAY
        }
    }
    return firstDay
}

/**
 *
 * mode 0 - system default
 * mode 1 - 12
 * mode 2 - 24
 */
fun is24HourFormat(context: Context, preferencesManager: PreferencesManager): Boolean {
    // The stored value is read through Number so any numeric type becomes an Int.
    val mode = (preferencesManager.get("IS_24_HOUR_FORMAT", 0) as Number).toInt()

    return when (mode) {
        1 -> false
        2 -> true
        else -> android.text.format.DateFormat.is24HourFormat(context)
    }
}

fun isValidEmail(email: String): Boolean =
        (email.length > 4) and ('@' in email) and ('.' in email)

fun isValidPassword(pwd: String) =
        pwd.length >= 8

fun isNetworkAvailable(context: Context): Boolean {
    val connectivityManager : ConnectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val networkInfo = connectivityManager.activeNetworkInfo
    // A null activeNetworkInfo, meaning no default network, gives false.
    return networkInfo != null && networkInfo.isConnected
}

fun isToday(dayOfMonth: Int, month: Int, year: Int): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = System.currentTimeMillis()

    // month must be zero-based to match Calendar.MONTH.
    return calendar[Calendar.DAY_OF_MONTH] == dayOfMonth
            && calendar[Calendar.MONTH] == month
            && calendar[Calendar.YEAR] == year
}

fun isTomorrow(dayOfMonth: Int, month: Int, year: Int): Boolean {
    val calendar = Calendar.getInstance()
    calendar.timeInMillis = System.currentTimeMillis()
    // add rolls over month and year, so the last day of December compares as January 1 of the next
    // year.
    calendar.add(Calendar.DAY_OF_MONTH, 1)

    return calendar[Calendar.DAY_OF_MONTH] == dayOfMonth
            && calendar[Calendar.MONTH] == month
            && calendar[Calendar.YEAR] == year
}

/**
 * Creates formatted day of week and date
 *
 * @param context activity context
 * @param time time in millis
 *
 * @return String like "Tu, 21 Jul"
 */
fun formatDayAndDate(context: Context, localePrefs: SharedPreferences, time: Long): String {
    val cal = Calendar.getInstance()
    cal.timeInMillis = time

    var day = "${context.resources.getString(when (cal.get(Calendar.DAY_OF_WEEK)) {
        Calendar.SUNDAY -> R.string.Su
        Calendar.MONDAY -> R.string.Mo
        Calendar.TUESDAY -> R.string.Tu
        Calendar.WEDNESDAY -> R.string.We
        Calendar.THURSDAY -> R.string.Th
        Calendar.FRIDAY -> R.string.Fr
        else -> R.string.Sa
    }
    )}"

    // Locale setting 1, also the default when unset, widens two-letter names by substring
    // replacement, e.g. "Tu" to "Tue", giving "Tue, 21 Jul".
    if (localePrefs.getInt("Locale", 1) == 1)
        day = day.replace("Mo", "Mon").replace("Tu", "Tue").replace("We", "Wed").replace("Th", "Thu")
                .replace("Fr", "Fri").replace("Sa", "Sat").replace("Su", "Sun")

    return "$day, ${cal[Calendar.DAY_OF_MONTH]} ${getMonthName(context, cal[Calendar.MONTH])}"
}

/**
 * Takes a zero-based Calendar month; any value outside 0 to 10 falls through to December.
 */
fun getMonthName(context: Context, month: Int) =
        context.resources.getString(when (month) {
            Calendar.JANUARY -> R.string.Jan
            Calendar.FEBRUARY -> R.string.Feb
            Calendar.MARCH -> R.string.Mar
            Calendar.APRIL -> R.string.Apr
            Calendar.MAY -> R.string.May
            Calendar.JUNE -> R.string.Jun
            Calendar.JULY -> R.string.Jul
            Calendar.AUGUST -> R.string.Aug
            Calendar.SEPTEMBER -> R.string.Sep
            Calendar.OCTOBER -> R.string.Oct
            Calendar.NOVEMBER -> R.string.Nov
            else -> R.string.Dec
        }
        )

inline fun waitAndRun(millis: Long, crossinline callback: () -> Unit) {
    // GlobalScope ties the coroutine to no lifecycle, so the callback still runs on the main
    // thread after the delay even if its caller has gone.
    GlobalScope.launch {
        delay(millis)
        GlobalScope.launch(Dispatchers.Main) {
            callback()
        }
    }
}
