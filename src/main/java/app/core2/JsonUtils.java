/*
 * Turns a JSONObject or a Map into JSON text, and gives null for any other value.
 */
package app.core2;

import org.json.JSONObject;

import java.util.Map;

public final class JsonUtils {

    /**
     * JSON text of a JSONObject or a Map; null for anything else.
     */
    public static String toJson(Object value) {
        if (value instanceof JSONObject) {
            return value.toString();
        }
        if (value instanceof Map) {
            // The raw Map cast accepts a map of any key and value types.
            return new JSONObject((Map) value).toString();
        }
        // A null value fails both instanceof checks and ends here.
        return null;
    }
}
