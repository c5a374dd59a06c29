/*
 * Runs after a reset mail is sent: opens the mail-sent screen with KEY_TYPE 3 for a logged-in user
 * and 2 otherwise, saving the email first.
 */
package app.boarding.actions

import android.content.Intent
import com.gd.aiwnext.deal.Boarding.MailSentActivity
import com.gd.aiwnext.deal.Boarding.RestorePassActivity

class RestorePassSentAction(private val activity: RestorePassActivity,
                            private val email: String)
    : () -> Unit {

    override fun invoke()
    {
        val nextIntent = Intent(activity, MailSentActivity::class.java)

        if (activity.authManager.isLoggedIn()) {
            nextIntent.putExtra("KEY_TYPE", 3)
        }
        else {
            nextIntent.putExtra("KEY_TYPE", 2)
        }

        // Stored before startActivity, so the entry exists when the next screen starts.
        activity.dealStore.put("PWD_RESET_EMAIL", email)

        activity.startActivity(nextIntent)
    }
}
