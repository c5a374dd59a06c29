/*
 * Reads two user-id lists from remote config and, for a signed-in account found in either, turns
 * on the "Deal" flag and sets the matching TEST_MODE or ETERNAL_PRO preference.
 */
package app.sync

import com.google.gson.Gson

class TestUserChecker(
    private val holder: DealSettings
) : () -> Unit {
    override fun invoke() {
        val testUsersJson = holder.remoteConfig.getString("testing_users")
        // Each config string is parsed as a JSON array of strings.
        val testUsers = Gson().fromJson<List<String>>(
            testUsersJson,
            TestUsersTypeToken().type
        )
        val lifetimeUsersJson = holder.remoteConfig.getString("eternal_gratitude")
        val liveUsers = Gson().fromJson<List<String>>(
            lifetimeUsersJson, LifetimeUsersTypeToken().type
        )
        // Signed-out users change nothing; an account listed in both gets both preferences.
        if (holder.authManager.isSignedIn()) {
            if (testUsers.contains(holder.authManager.getAccountId())) {
                holder.sharedPrefs.edit().putBoolean("Deal", true).apply()
                holder.preferencesManager.put("TEST_MODE", true)
            }
            if (liveUsers.contains(holder.authManager.getAccountId())) {
                holder.sharedPrefs.edit().putBoolean("Deal", true).apply()
                holder.preferencesManager.put("ETERNAL_PRO", true)
            }
        }
    }
}
