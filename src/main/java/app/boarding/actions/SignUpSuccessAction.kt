/*
 * Sign-up success callback: stops the progress bar, re-enables the button, records the user as not
 * a guest and opens the mail-sent screen.
 */
package app.boarding.actions

import android.content.Intent
import com.gd.aiwnext.deal.Boarding.EmailSignUpActivity
import com.gd.aiwnext.deal.Boarding.MailSentActivity

class SignUpSuccessAction(private val activity: EmailSignUpActivity)
    : () -> Unit {

    override fun invoke()
    {
        with(activity) {
            with(progressBar) { hide() }

            with(signUp) { isClickable = true }

            with(dealStore) {
                // Set before leaving, so the store no longer marks this session as a guest one.
                put("LOGGED_AS_GUEST", false)
            }

            // KEY_TYPE 1 is the value ResendMailAction treats as sending a confirmation
            // email.
            val nextIntent = Intent(this, MailSentActivity::class.java)
                .putExtra("KEY_TYPE", 1)
                .putExtra("KEY_CHECK", true)

            startActivity(nextIntent)
        }
    }
}
