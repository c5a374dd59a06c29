/*
 * Resend handler: reads the email field from the parent's activity, trims surrounding spaces and
 * requests a password reset whose completion is ignored.
 */
package app.boarding.actions

import android.widget.TextView
import com.gd.aiwnext.deal.R

class SubmitEmailAction(private val parent: ResendMailAction)
    : () -> Unit {

    override fun invoke()
    {
        val activity = parent.activity

        with(activity) {

            val email =
                findViewById<TextView>(R.id.emailText)!!.text
                    .toString().trim()

            authManager.resetPassword(email, NoOpCallback)
        }
    }
}
