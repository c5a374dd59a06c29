/*
 * Reads trackingMode from JSON, defaulting to "full_tracking", the same default that
 * Preferences.getTrackingMode uses when nothing is stored.
 */
package app.core.api.model.settings;

import org.json.JSONObject;

public final class AnalyticsSettings {

    public static final String[] JSON_KEYS = {"trackingMode"};

    public final String trackingMode;

    public AnalyticsSettings(JSONObject json) {
        this.trackingMode = json.optString("trackingMode", "full_tracking");
    }
}
