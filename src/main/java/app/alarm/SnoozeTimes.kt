package app.alarm

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun defaultSnoozeTimes() = arrayListOf(5, 15, 20, 30)

/**
 * A null list is written as "[]".
 */
fun toJsonString(snoozeTimes: ArrayList<Int>?) = Gson().toJson(snoozeTimes ?: arrayListOf<Int>())

/**
 * An empty string gives an empty list. So does a list that is not four times or holds a JSON null,
 * since each caller shows exactly four; callers then use defaultSnoozeTimes.
 */
fun parseSnoozeTimes(snoozeStr: String): ArrayList<Int> {
    val times: ArrayList<Int?> = if (snoozeStr.isNotEmpty()) {
        Gson().fromJson(snoozeStr, object : TypeToken<ArrayList<Int?>>() {}.type)
    } else {
        ArrayList()
    }
    return if (times.size == 4 && !times.contains(null)) ArrayList(times.filterNotNull()) else ArrayList()
}
