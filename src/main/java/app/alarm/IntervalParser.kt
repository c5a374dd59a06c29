/*
 * parseUnit turns a numeric string or a localized unit name into a code, with Minutes through
 * Years giving 0 to 5 and unknown text 0. parseInterval reads pure digits directly and otherwise
 * hands the text to RepeatValueParser through tryOrDefault.
 */
package app.alarm

import android.content.Context
import app.util.tryOrDefault
import com.gd.aiwnext.deal.R

fun parseUnit(context: Context, intpicker: String): Int {
    return when {
        // An empty string passes all{} and then yields 0; too many digits make toInt throw.
        intpicker.all { it.isDigit() } -> intpicker.takeIf { it.isNotEmpty() }?.toInt() ?: 0
        intpicker == context.resources.getString(R.string.Minutes) -> 0
        intpicker == context.resources.getString(R.string.Hours) -> 1
        intpicker == context.resources.getString(R.string.Days) -> 2
        intpicker == context.resources.getString(R.string.Weeks) -> 3
        intpicker == context.resources.getString(R.string.Months) -> 4
        intpicker == context.resources.getString(R.string.Years) -> 5
        else -> 0
    }
}

fun parseInterval(ctx: Context, interval: String): Int {
    return if (interval.all { it.isDigit() }) interval.takeIf { it.isNotEmpty() }?.toInt() ?: 0 else {
        tryOrDefault(RepeatValueParser(interval, ctx), ZeroIntProvider)
    }
}
