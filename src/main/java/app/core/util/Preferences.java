/*
 * Static access to one private SharedPreferences file, looked up through the app context on every
 * call. Writes use apply, so memory updates at once and the disk write happens later. Readers
 * return null for absent keys, and models are rebuilt from stored JSON by reflection.
 */
package app.core.util;

import android.content.SharedPreferences;

import org.json.JSONObject;

import app.core.api.model.settings.AnalyticsSettings;
import app.core.api.model.settings.SdkOptions;
import app.core.json.JsonValidator;
import app.core2.AppContext;

/**
 * The session-analytics preferences ("SMART_LOOK_SDK"). Setters take the value first, then the key;
 * a null value removes the key.
 */
public final class Preferences {

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return AppContext.INSTANCE.getAppContext().getSharedPreferences("SMART_LOOK_SDK", 0);
    }

    /**
     * True when nothing is stored under key, or the stored JSON has every one of keys.
     */
    public static boolean isConsistent(String key, String[] keys) {
        String stored = prefs().getString(key, null);
        // Nothing stored counts as consistent. Stored text is checked with JsonValidator, so
        // unparsable JSON counts as inconsistent.
        return stored == null || JsonValidator.containsKeys(stored, keys);
    }

    public static void putBoolean(boolean value, String key) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void putString(String value, String key) {
        if (value == null) {
            prefs().edit().remove(key).apply();
        } else {
            prefs().edit().putString(key, value).apply();
        }
    }

    public static void putInt(int value, String key) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void putLong(long value, String key) {
        prefs().edit().putLong(key, value).apply();
    }

    public static Integer getInt(String key) {
        SharedPreferences preferences = prefs();
        // Returns null when the key is absent, so a stored 0 and a missing value can be told
        // apart.
        return preferences.contains(key) ? Integer.valueOf(preferences.getInt(key, 0)) : null;
    }

    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static String getCustomUserId() {
        return getString("SESSION_CUSTOM_USER_ID");
    }

    /**
     * Raw JSON text; IdentifyHandler parses it.
     */
    public static String getCustomUserProperties() {
        return getString("SESSION_CUSTOM_USER_PROPS");
    }

    /**
     * The model stored as JSON under key, built through its JSONObject constructor; null when
     * absent or unreadable.
     */
    public static <T> T getObject(String key, Class<T> type) {
        String stored = getString(key);
        if (stored == null) {
            return null;
        }
        try {
            // type needs a public constructor taking one JSONObject. A missing constructor, bad
            // JSON or a throwing constructor all end in null.
            return type.getConstructor(JSONObject.class).newInstance(new JSONObject(stored));
        } catch (Exception e) {
            return null;
        }
    }

    public static SdkOptions getOptions() {
        return getObject("SDK_OPTIONS", SdkOptions.class);
    }

    public static String getRenderingMode() {
        return getString("INTERNAL_RENDERING_MODE");
    }

    /**
     * Tracking mode of the stored analytics settings; "full_tracking" when none are stored.
     */
    public static String getTrackingMode() {
        AnalyticsSettings settings = getObject("SDK_ANALYTICS_SETTINGS", AnalyticsSettings.class);
        // Unreadable settings also fall back to "full_tracking", because getObject returns null
        // for them.
        return settings != null ? settings.trackingMode : "full_tracking";
    }
}
