/*
 * Decides what follows the mail-sent screen. A user not yet logged in gets the verification check
 * again, half a second later, on the main thread. A logged-in user gets the first sync callback,
 * then MainActivity, then the second callback.
 */
package app.boarding.actions

import android.content.Intent
import com.gd.aiwnext.deal.Boarding.MailSentActivity
import com.gd.aiwnext.deal.MainActivity
import kotlinx.coroutines.delay

class MailSentCheckCoroutine(private val activity: MailSentActivity)
{
    suspend fun execute()
    {
        with(activity) {

            if (!authManager.isLoggedIn()) {
                delay(500)

                authManager.runOnMainThread {
                    MailSentActivity.launchEmailVerification(activity)
                }
            }
            else {
                dataSyncManager.syncCallbacks.first()

                // NEW_TASK with CLEAR_TASK replaces the whole task, so back cannot return to the
                // boarding screens.
                val nextIntent = Intent(this, MainActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_CLEAR_TASK

                )

                startActivity(nextIntent)

                dataSyncManager.syncCallbacks.second()
            }
        }
    }
}
