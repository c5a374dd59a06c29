/*
 * Sign-up failure callback: hides the progress bar, re-enables sign-up so the user can retry, and
 * shows the message in a long snackbar on the content view.
 */
package app.boarding.actions

import android.view.View
import com.gd.aiwnext.deal.Boarding.EmailSignUpActivity

class SignUpErrorAction(private val activity: EmailSignUpActivity)
    : (String?) -> Unit {

    override fun invoke(message: String?)
    {
        with(activity) {
            with(progressBar) { hide() }

            with(signUp) { isClickable = true }

            val parentView = window
                .decorView
                .findViewById<View>(android.R.id.content)!!

            snackbarManager.showLong(message!!, parentView)
        }
    }
}
