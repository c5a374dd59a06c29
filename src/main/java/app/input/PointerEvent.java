/*
 * One step of a touch gesture. data() flattens it into a map for the session's event list.
 */
package app.input;

import java.util.HashMap;
import java.util.Map;

/**
 * One pointer step of a touch gesture, in window coordinates.
 */
public final class PointerEvent {

    public final String action;
    public final int pointerId;
    public final float x;
    public final float y;
    public final long time;
    /**
     * The only mutable field; handleTouch fills it for clicks only.
     */
    public String viewName;

    public PointerEvent(String action, int pointerId, float x, float y, long time) {
        this.action = action;
        this.pointerId = pointerId;
        this.x = x;
        this.y = y;
        this.time = time;
    }

    /**
     * A new HashMap is built on every call, so callers can change it freely.
     */
    public Map<String, Object> data() {
        Map<String, Object> data = new HashMap<>();
        data.put("action", action);
        data.put("pointerId", pointerId);
        data.put("x", x);
        data.put("y", y);
        data.put("time", time);
        // The view key is present only for events whose viewName was set.
        if (viewName != null) {
            data.put("view", viewName);
        }
        return data;
    }
}
