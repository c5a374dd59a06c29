package app.alarm

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun defaultSnoozeTimes() = arrayListOf(5, 15, 20, 30)

/**
 * A null list is written as "[]".
 */
fun toJsonString(snoozeTimes: ArrayList<Int>?) = Gson().toJson(snoozeTimes ?: arrayListOf<Int>())

/**
 * An empty string gives an empty list. JSON nulls become null elements.
 */
fun parseSnoozeTimes(snoozeStr: String): ArrayList<Int?> {
    return if (snoozeStr.isNotEmpty()) {
        Gson().fromJson(snoozeStr, object : TypeToken<ArrayList<Int?>>() {}.type)
    } else {
        ArrayList()
    }
}
