/*
 * Resends mail from the activity as a Kotlin function object, choosing by the intent's KEY_TYPE
 * extra. A value of 1 asks authManager for a confirmation email, and any other value runs
 * SubmitEmailAction with this action.
 */
package app.boarding.actions

import com.gd.aiwnext.deal.Boarding.MailSentActivity

class ResendMailAction(val activity: MailSentActivity)
    : () -> Unit {

    override fun invoke()
    {
        // KEY_TYPE defaults to 1, so a missing extra sends a confirmation email.
        if (activity.intent.getIntExtra("KEY_TYPE", 1) == 1) {

            activity.authManager
                .sendConfirmationEmail()
        }
        else {

            // Any exception from the reset request is swallowed.
            try {
                SubmitEmailAction(this)
                    .invoke()

            } catch (exc : Exception) {
                // ignored
            }
        }
    }
}
