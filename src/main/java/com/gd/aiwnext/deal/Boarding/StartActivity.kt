/*
 * Chooses the first screen at launch from local data and login state. If any of the Notes, Alarms
 * or TDLO tables has rows, a user who is not logged in is marked as a guest and MainActivity
 * opens. With all three tables empty, a guest or logged-in user goes to MainActivity, and anyone
 * else sees the start prompt.
 */
package com.gd.aiwnext.deal.Boarding

import android.content.Intent
import android.database.DatabaseUtils
import android.os.Bundle
import app.alarms.BaseAppActivity
import butterknife.ButterKnife
import com.gd.aiwnext.deal.MainActivity
import com.gd.aiwnext.deal.R
import com.smartlook.sdk.smartlook.Smartlook

class StartActivity : BaseAppActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        authManager.runWhenReady {}
        Smartlook.startRecording()

        // All three tables are always queried
        val isDbEmpty = (DatabaseUtils.queryNumEntries(database.notesDb, "Notes") == 0L) and
                        (DatabaseUtils.queryNumEntries(database.alarmsDb, "Alarms") == 0L) and
                        (DatabaseUtils.queryNumEntries(database.tdloDb, "TDLO") == 0L)

        // Example: 3 notes and no alarms or TDLO rows make the database non-empty, so this branch
        // runs even for a user who never signed in.
        if (isDbEmpty.not()) {
            // Login as guest if login/password is not present
            if (!authManager.isLoggedIn()) {
                dealStore.put("LOGGED_AS_GUEST", true)
                dealStore.put("GUEST_DIALOG_SHOWN", true)
            }
            startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        } else {
            // With a false default, a missing LOGGED_AS_GUEST entry counts as not a guest.
            if ((dealStore.get("LOGGED_AS_GUEST", false)!!) or authManager.isLoggedIn()) {
                // We are guest or logged-in user, just proceed to MainActivity
                startActivity(Intent(this, MainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            else {
                // New user case, show a prompt
                setTheme(R.style.Theme1_NoActionColoredStatusNoPreview)
                window.statusBarColor = resources.getColor(R.color.theme1Primary)
                if (isSmallScreen()) {
                    setContentView(R.layout.activity_start_small)
                } else {
                    setContentView(R.layout.activity_start)
                }
                // Binding happens only in this branch, because it is the only one that sets a
                // layout.
                ButterKnife.bind(this)
            }
        }
    }
}
