/*
 * Models a tracked event and its JSON form: subclasses call toJson here and then add to the same
 * object, and fromJson reads "type" back to pick which class to rebuild.
 */
package analytics.events.model

import org.json.JSONObject

/**
 * A tracked custom event with its merged properties.
 */
open class Event(
    val name: String,
    val rawProps: JSONObject?,
    val time: Long = System.currentTimeMillis()
) {
    open fun toJson(): JSONObject = JSONObject().apply {
        put("type", "custom")
        put("name", name)
        put("time", time)
        // Null props are left out entirely, so fromJson reads them back as null through
        // optJSONObject.
        rawProps?.let { put("props", it) }
    }

    companion object {
        @JvmStatic
        fun fromJson(json: JSONObject): Event {
            val props = json.optJSONObject("props")
            val time = json.optLong("time")
            // An absent or unknown type falls back to a plain Event, and a missing time reads as
            // 0. Every branch needs "name", and getString throws when it is missing.
            return when (json.optString("type")) {
                "selector" -> SelectorEvent(json.getString("name"), app.core.session.interaction.selector.Selector(json.optString("selector")), props, time)
                "timed" -> TimedEventFinished(json.getString("name"), json.optLong("duration"), props,
                    if (json.has("reason")) json.getString("reason") else null, time)
                else -> Event(json.getString("name"), props, time)
            }
        }
    }
}
