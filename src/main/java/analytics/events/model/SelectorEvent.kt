/*
 * Adds the selector's path to the base JSON and overwrites its type with "selector", which
 * Event.fromJson uses to rebuild a Selector from that path.
 */
package analytics.events.model

import app.core.session.interaction.selector.Selector
import org.json.JSONObject

class SelectorEvent(
    name: String,
    val selector: Selector,
    props: JSONObject?,
    time: Long = System.currentTimeMillis()
) : Event(name, props, time) {
    override fun toJson(): JSONObject = super.toJson().apply {
        put("type", "selector")
        put("selector", selector.path)
    }
}
