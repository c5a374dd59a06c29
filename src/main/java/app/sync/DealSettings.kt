/*
 * Bundles the "Deal" shared preferences with remote config, auth and preferences managers that
 * callers must assign before reading.
 */
package app.sync

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class DealSettings(context: Context) {
    //app prefs
    val sharedPrefs: SharedPreferences = context.getSharedPreferences("Deal", Context.MODE_PRIVATE)

    /**
     * lateinit: reading before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var remoteConfig: FirebaseRemoteConfig

    lateinit var authManager: AuthManager

    //app preferences manager
    lateinit var preferencesManager: PreferencesManager
}
