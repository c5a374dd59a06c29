/*
 * Looks up each view of the email log-in layout inside source, stores it in the matching field of
 * the target activity, and attaches click handlers for contacting support, password reset,
 * password visibility and log-in. The handlers read and change activity state such as
 * passwordVisible, emailText and dealStore, and log-in passes the credentials to the Firebase Auth
 * instance held by authManager. The four clickable views are also kept here so unbind can detach
 * their listeners, and unbind may run only once.
 */
package com.gd.aiwnext.deal.Boarding

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.UiThread
import app.boarding.actions.EmailLogInErrorAction
import app.sync.AuthCheckListener
import app.sync.ErrorToastListener
import app.alarm.isValidEmail
import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils
import com.gd.aiwnext.deal.R
import com.gd.aiwnext.deal.Support.Views.MeowProgress
import com.google.android.gms.tasks.TaskExecutors
import unnamed.LoginCallback

class EmailLogInActivity_ViewBinding @UiThread constructor(target: EmailLogInActivity, source: View) : Unbinder {
    /**
     * Cleared by unbind, which uses it to detect a second call.
     */
    var target: EmailLogInActivity? = target
    
    /**
     * Held only so unbind can remove their click listeners.
     */
    var troublesLogInView: View? = null
    var forgotPasswordView: View? = null
    var viewPasswordView: View? = null
    var logInView: View? = null
    
    init {
        // findRequiredView fails with the given description if the id is missing from source, so a
        // layout without this view stops binding at once.
        val troublesLogIn = Utils.findRequiredView(source, R.id.troublesLogIn, "field 'troublesLogIn' and method 'troublesLogIn'")
        target.troublesLogIn = Utils.castView(troublesLogIn, R.id.troublesLogIn, "field 'troublesLogIn'", TextView::class.java)
        troublesLogInView = troublesLogIn
        // DebouncingOnClickListener drops clicks that arrive right after one is handled, so a
        // quick double tap starts only one action.
        troublesLogIn.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                val activity = target
                activity.sendFeedbackEmail("Unable to log in", activity.resources.getString(R.string.ContactSupport))
            }
        })
        
        val forgotPassword = Utils.findRequiredView(source, R.id.forgotPassword, "field 'forgotPassword' and method 'forgotPassword'")
        target.forgotPassword = Utils.castView(forgotPassword, R.id.forgotPassword, "field 'forgotPassword'", TextView::class.java)
        forgotPasswordView = forgotPassword
        forgotPassword.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                val activity = target
                // Trimmed so surrounding spaces do not fail the email check.
                val email = activity.emailText.text.toString().trim()
                val intent: Intent = Intent(activity, RestorePassActivity::class.java)
                // A valid email is stored so the restore screen can prefill it
                if (isValidEmail(email)) {
                    activity.dealStore.put("PWD_RESET_EMAIL", email)
                }
                // The restore screen opens whether or not the email passed the check; only the
                // stored value differs.
                activity.startActivity(intent)
            }
        })
        
        target.passwordText = Utils.findRequiredViewAsType(source, R.id.passwordText, "field 'passwordText'", EditText::class.java)
        target.emailText = Utils.findRequiredViewAsType(source, R.id.emailText, "field 'emailText'", EditText::class.java)
        val viewPassword = Utils.findRequiredView(source, R.id.viewPassword, "field 'viewPassword' and method 'viewPassword'")
        target.viewPassword = Utils.castView(viewPassword, R.id.viewPassword, "field 'viewPassword'", ImageView::class.java)
        viewPasswordView = viewPassword
        viewPassword.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                val activity = target
                // Flipped first so the branch below applies the new state: false becomes true,
                // which shows the active icon and plain text.
                activity.passwordVisible = !activity.passwordVisible
                // Changing the transformation method can move the cursor, so its position is saved
                // here and restored afterwards.
                val selectionStart = activity.passwordText.selectionStart
                if (activity.passwordVisible) {
                    activity.viewPassword.setImageDrawable(activity.resources.getDrawable(R.drawable.view_pass_active))
                    activity.passwordText.setTransformationMethod(HideReturnsTransformationMethod.getInstance())
                } else {
                    activity.viewPassword.setImageDrawable(activity.resources.getDrawable(R.drawable.view_pass_inactive))
                    activity.passwordText.setTransformationMethod(PasswordTransformationMethod.getInstance())
                }
                activity.passwordText.setSelection(selectionStart)
            }
        })
        
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", MeowProgress::class.java)
        val logIn = Utils.findRequiredView(source, R.id.logIn, "field 'logIn' and method 'logIn'")
        target.logIn = Utils.castView(logIn, R.id.logIn, "field 'logIn'", LinearLayout::class.java)
        logInView = logIn
        logIn.setOnClickListener(object : DebouncingOnClickListener() {
            override fun doClick(v: View) {
                val activity = target
                // Both checks use trimmed text, so a password made only of spaces counts as empty.
                val isValidEmail = isValidEmail(activity.emailText.text.toString().trim())
                val hasPassword = activity.passwordText.text.toString().trim().length > 0
                // Exactly one of the four branches runs. For example, a valid email with the
                // password "   " gives hasPassword false and shows IncorrectPwd.
                if (isValidEmail && hasPassword) {
                    activity.progressBar.show()
                    // Disabling the button while the progress view shows keeps a second request
                    // from starting while this one is pending.
                    activity.logIn.isClickable = false
                    val session = activity.authManager
                    val email = activity.emailText.text.toString().trim()
                    val password = activity.passwordText.text.toString().trim()
                    // Two LoginCallback objects, built with 0 and 1, are passed to
                    // AuthCheckListener as its success and fail callbacks.
                    val onSuccess = LoginCallback(0, activity)
                    val onFail = LoginCallback(1, activity)
                    val errorAction = EmailLogInErrorAction(activity)
                    val firebaseAuth = session.firebaseAuth
                    if (firebaseAuth != null) {
                        val task = firebaseAuth.signInWithEmailAndPassword(email, password)
                        // Both listeners run on the main thread, so they can touch views directly.
                        task.addOnCompleteListener(TaskExecutors.MAIN_THREAD, AuthCheckListener(session, onSuccess, onFail))
                        task.addOnFailureListener(TaskExecutors.MAIN_THREAD, ErrorToastListener(session, errorAction))
                    }
                } else if (!isValidEmail && hasPassword) {
                    // The snackbar is attached to the window's content view, android.R.id.content.
                    activity.snackbarManager.show(activity.resources.getString(R.string.IncorrectEmail), activity.getWindow().getDecorView().findViewById<View>(android.R.id.content)!!)
                } else if (isValidEmail && !hasPassword) {
                    activity.snackbarManager.show(activity.resources.getString(R.string.IncorrectPwd), activity.getWindow().getDecorView().findViewById<View>(android.R.id.content)!!)
                } else if (!isValidEmail && !hasPassword) {
                    activity.snackbarManager.show(activity.resources.getString(R.string.IncorrectEmailPwd), activity.getWindow().getDecorView().findViewById<View>(android.R.id.content)!!)
                }
            }
        })
    }
    
    override fun unbind() {
        // A second unbind throws, because target is already null.
        if (this.target == null) {
            throw IllegalStateException("Bindings already cleared.")
        }
        this.target = null
        // The activity's view properties are lateinit and cannot be reset to null here
        troublesLogInView!!.setOnClickListener(null)
        troublesLogInView = null
        forgotPasswordView!!.setOnClickListener(null)
        forgotPasswordView = null
        viewPasswordView!!.setOnClickListener(null)
        viewPasswordView = null
        logInView!!.setOnClickListener(null)
        logInView = null
    }

}
