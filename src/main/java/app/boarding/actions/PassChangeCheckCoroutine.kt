/*
 * Follows up a password-change mail. A user no longer logged in goes to email log-in in a fresh
 * task. Otherwise, after half a second, the password-reset check reruns on the main thread.
 */
package app.boarding.actions

import android.content.Intent
import com.gd.aiwnext.deal.Boarding.EmailLogInActivity
import com.gd.aiwnext.deal.Boarding.MailSentActivity
import kotlinx.coroutines.delay

class PassChangeCheckCoroutine(private val activity: MailSentActivity)
{
    suspend fun execute()
    {
        with(activity) {

            if (!authManager.isLoggedIn()) {

                activity.startActivity(
                    Intent(activity, EmailLogInActivity::class.java)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK
                    )
                )
                // Returning here keeps the delayed recheck from also running after the redirect.
                return
            }

            delay(500)
            authManager.runOnMainThread {
                MailSentActivity.launchPasswordResetCheck(activity)
            }
        }
    }
}
