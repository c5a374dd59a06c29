/*
 * Reads granted from JSON. A missing key gives false, so consent is never assumed here.
 */
package app.core.api.model.settings;

import org.json.JSONObject;

public final class Consent {

    public static final String[] JSON_KEYS = {"granted"};

    public final boolean granted;

    public Consent(JSONObject json) {
        this.granted = json.optBoolean("granted", false);
    }
}
