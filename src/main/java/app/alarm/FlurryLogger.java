/*
 * Sends one analytics event to Flurry with a single key-value parameter, swallowing any exception
 * so callers never see analytics failures.
 */
package app.alarm;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryLogger {
    public static void logEvent(String eventName, String key, String value) {
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put(key, value);
            FlurryAgent.logEvent(eventName, params);
        } catch (Exception e) {
            // analytics failures are ignored
        }
    }
}
