/*
 * Returns 0 when the text contains the localized no-repeat string; otherwise it returns the number
 * made of its digits, for example "3 days" gives 3, or 1 when it has no digits.
 */
package app.alarm

import android.content.Context
import com.gd.aiwnext.deal.R

class RepeatValueParser(private val interval: String, private val context: Context): () -> Int {
    override fun invoke(): Int {
        return if (!interval.contains(context.resources.getString(R.string.Norepeat))) {
            interval.filter { it in '0'..'9' }
                .let { intervalVal ->
                    if (intervalVal.isEmpty()) 1 else intervalVal.toInt()
                }
        } else 0
    }
}
