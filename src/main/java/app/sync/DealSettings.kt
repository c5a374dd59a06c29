package app.sync

import android.content.Context
import android.content.SharedPreferences

class DealSettings(context: Context) {
    //app prefs
    val sharedPrefs: SharedPreferences = context.getSharedPreferences("Deal", Context.MODE_PRIVATE)

    var remoteConfig: e.e.b.s.g? = null

    /**
     * Must be assigned before first read, or access throws UninitializedPropertyAccessException.
     */
    lateinit var authManager: AuthManager

    //app preferences manager
    var preferences: PreferencesManager? = null
}
