/*
 * Extends the base JSON with type "timed" and the duration, adding reason only when non-null,
 * matching the fields Event.fromJson reads back.
 */
package analytics.events.model

import org.json.JSONObject

class TimedEventFinished(
    name: String,
    val duration: Long,
    props: JSONObject?,
    val reason: String?,
    time: Long = System.currentTimeMillis()
) : Event(name, props, time) {
    override fun toJson(): JSONObject = super.toJson().apply {
        put("type", "timed")
        put("duration", duration)
        reason?.let { put("reason", it) }
    }
}
