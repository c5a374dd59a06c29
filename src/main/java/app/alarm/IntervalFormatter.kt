package app.alarm

import android.content.Context
import com.gd.aiwnext.deal.R

/**
 * The word form is picked by the last digit. For example, 1 gives minutes_adv, 21 gives
 * minutes_adv_adv_adv, 3 and 23 give minutes_adv_adv, and 11 and 13 give minutes.
 */
fun formatMinutes(minutes: Int, context: Context): String {
    val min = minutes.toString()

    val number = min[min.length - 1] - '0'

    return when {
        number == 1 && min.length > 1 && min[min.length - 2] != '1' -> {
            min + " " + context.getString(R.string.minutes_adv_adv_adv)
        }
        number == 1 && min.length == 1 -> {
            min + " " + context.getString(R.string.minutes_adv)
        }
        number == 2 || number == 3 || number == 4 -> {
            if (min.length == 1) min + " " + context.getString(R.string.minutes_adv_adv)
            else {
                val lastBeforeLast = min[min.length - 2] - '0'
                if (lastBeforeLast == 1) min + " " + context.getString(R.string.minutes)
                else min + " " + context.getString(R.string.minutes_adv_adv)
            }
        }
        else -> {
            min + " " + context.getString(R.string.minutes)
        }
    }
}
