/*
 * Serializes its events in list order under "events", each through its own toJson, so subclass
 * fields are included.
 */
package app.core.upload.payload

import analytics.events.model.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * The events of one upload.
 */
class EventPayload(val events: List<Event>) {
    fun toJson(): JSONObject = JSONObject().put("events", JSONArray().apply { events.forEach { put(it.toJson()) } })
}
