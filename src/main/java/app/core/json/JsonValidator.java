/*
 * Checks stored JSON for required keys. Text that fails to parse, or is not an object, returns
 * false instead of throwing.
 */
package app.core.json;

import org.json.JSONObject;

public final class JsonValidator {

    /**
     * True when json parses as an object holding every key.
     */
    public static boolean containsKeys(String json, String[] keys) {
        try {
            JSONObject object = new JSONObject(json);
            for (String key : keys) {
                // has is true even when the key maps to JSON null.
                if (!object.has(key)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
