/*
 * Wraps one private shared-preferences file, opened at construction, with typed get and put that
 * pick their branch from the runtime type of the default or value.
 */
package app.sync

import android.content.Context
import android.content.SharedPreferences

class PreferencesManager(private val context: Context) {

    private var preferences: SharedPreferences? = null

    init {
        preferences = context.getSharedPreferences("APP_PREFS", Context.MODE_PRIVATE)
    }

    fun <T> get(key: String, defaultValue: T): T? {
        preferences?.apply {
            // The default's type selects the getter, e.g. get("TEST_MODE", false) reads a Boolean;
            // a default of any other type, or null, yields null.
            return when (defaultValue) {
                is String -> getString(key, defaultValue) as T
                is Int -> getInt(key, defaultValue) as T
                is Long -> getLong(key, defaultValue) as T
                is Float -> getFloat(key, defaultValue) as T
                is Boolean -> getBoolean(key, defaultValue) as T
                else -> null
            }
        }

        return null
    }

    fun <T> put(key: String, value: T) {
        preferences!!.edit().run {
            // Each write is applied asynchronously; a value of any other type matches no branch
            // and nothing is stored.
            when (value) {
                is String -> putString(key, value).apply()
                is Int -> putInt(key, value).apply()
                is Long -> putLong(key, value).apply()
                is Float -> putFloat(key, value).apply()
                is Boolean -> putBoolean(key, value).apply()
            }
        }
    }

}
