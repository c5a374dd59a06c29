/*
 * Preferences.getObject builds this from JSON through its public JSONObject constructor. powerUser
 * is false when the key is absent.
 */
package app.core.api.model.settings;

import org.json.JSONObject;

public final class SdkOptions {

    public static final String[] JSON_KEYS = {"powerUser"};

    public final boolean powerUser;

    public SdkOptions(JSONObject json) {
        this.powerUser = json.optBoolean("powerUser", false);
    }
}
