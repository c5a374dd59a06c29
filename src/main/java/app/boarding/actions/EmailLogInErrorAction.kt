/*
 * Error callback for the email log-in screen: hides the progress bar, makes log-in clickable again
 * and shows the message in a long snackbar.
 */
package app.boarding.actions

import android.view.View
import com.gd.aiwnext.deal.Boarding.EmailLogInActivity

class EmailLogInErrorAction(private val activity: EmailLogInActivity)
    : (String?) -> Unit {

    override fun invoke(message: String?)
    {
        with(activity) {
            progressBar.hide()

            logIn.isClickable = true

            // The activity's content view anchors the snackbar.
            val parentView = window
                .decorView
                .findViewById<View>(android.R.id.content)!!

            snackbarManager.showLong(message!!, parentView)
        }
    }
}
