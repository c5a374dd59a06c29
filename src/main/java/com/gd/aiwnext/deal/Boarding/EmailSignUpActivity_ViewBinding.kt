/*
 * Binds an EmailSignUpActivity's views from an inflated source view into the activity's fields and
 * attaches three debounced click handlers: one sends a support email, one toggles password
 * masking, and one checks the entered email and password before creating an account. The
 * constructor must run on the UI thread after the layout exists. It keeps the target and the three
 * clickable views so that unbind can detach their listeners. A sign-up request goes to a Firebase
 * task, whose completion is handled by AvatarAssignListener and whose failure is handled by
 * SignUpErrorToastListener, each wrapping an action built around the activity.
 */
package com.gd.aiwnext.deal.Boarding

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.UiThread
import app.boarding.actions.SignUpErrorAction
import app.boarding.actions.SignUpSuccessAction
import app.sync.AvatarAssignListener
import app.sync.SignUpErrorToastListener
import app.alarm.isValidEmail
import app.alarm.isValidPassword
import butterknife.Unbinder
import butterknife.internal.DebouncingOnClickListener
import butterknife.internal.Utils
import com.gd.aiwnext.deal.R
import com.gd.aiwnext.deal.Support.Views.MeowProgress

class EmailSignUpActivity_ViewBinding : Unbinder {
  /**
   * Nullable so unbind can clear it; a second unbind then finds null and throws.
   */
  private var target: EmailSignUpActivity?  = null

  private var troublesSignUpView: View? = null

  private var viewPasswordView: View? = null

  private var signUpView: View? = null

  @UiThread
  constructor(target: EmailSignUpActivity, source: View) {
    this.target = target

    var view: View
    // findRequiredView throws if the id is absent from the layout, so a missing view fails at bind
    // time rather than on a later click.
    view = Utils.findRequiredView(source, R.id.troublesSignUp, "field 'troublesSignUp' and method 'troublesSignUp'")
    target.troublesSignUp = Utils.castView(view, R.id.troublesSignUp, "field 'troublesSignUp'", TextView::class.java)
    troublesSignUpView = view
    // The debouncing listener filters out rapid repeat clicks, so one tap sends one feedback
    // email.
    view.setOnClickListener(object : DebouncingOnClickListener() {
      override fun doClick(v: View) {
        target.sendFeedbackEmail("Unable to sign up", target.resources.getString(R.string.ContactSupport))
      }
    })
    target.passwordText = Utils.findRequiredViewAsType(source, R.id.passwordText, "field 'passwordText'", EditText::class.java)
    target.emailText = Utils.findRequiredViewAsType(source, R.id.emailText, "field 'emailText'", EditText::class.java)
    view = Utils.findRequiredView(source, R.id.viewPassword, "field 'viewPassword' and method 'viewPassword'")
    target.viewPassword = Utils.castView(view, R.id.viewPassword, "field 'viewPassword'", ImageView::class.java)
    viewPasswordView = view
    view.setOnClickListener(object : DebouncingOnClickListener() {
      override fun doClick(v: View) {
        // Toggles the password visibility while keeping the cursor position
        target.passwordVisible = !target.passwordVisible
        // The cursor position is read before the transformation is swapped, because the swap can
        // move the cursor; setSelection afterwards puts it back.
        val selectionStart = target.passwordText!!.selectionStart
        if (target.passwordVisible) {
          target.viewPassword!!.setImageDrawable(target.resources.getDrawable(R.drawable.view_pass_active))
          target.passwordText!!.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
          target.viewPassword!!.setImageDrawable(target.resources.getDrawable(R.drawable.view_pass_inactive))
          target.passwordText!!.transformationMethod = PasswordTransformationMethod.getInstance()
        }
        target.passwordText!!.setSelection(selectionStart)
      }
    })
    target.pwdRule1 = Utils.findRequiredViewAsType(source, R.id.pwdRule1, "field 'pwdRule1'", ImageView::class.java)
    view = Utils.findRequiredView(source, R.id.signUp, "field 'signUp' and method 'signUp'")
    target.signUp = Utils.castView(view, R.id.signUp, "field 'signUp'", LinearLayout::class.java)
    signUpView = view
    view.setOnClickListener(object : DebouncingOnClickListener() {
      override fun doClick(v: View) {
        val pwd = target.passwordText!!.text.toString().trim()
        val isPasswordValid = isValidPassword(pwd)
        val isEmailValid = isValidEmail(target.emailText!!.text.toString().trim())
        // Both checks are computed first, so exactly one branch runs; for example, a valid email
        // with an invalid password skips this branch and the next, and shows IncorrectPwd.
        if (isPasswordValid and isEmailValid) {
          target.progressBar!!.show()
          // Making the button unclickable keeps a second tap from sending another request while
          // the progress bar shows.
          target.signUp!!.isClickable = false
          val session = target.authManager
          val email = target.emailText!!.text.toString().trim()
          val password = target.passwordText!!.text.toString().trim()
          val onSuccess = SignUpSuccessAction(target)
          val onError = SignUpErrorAction(target)
          val auth = session.firebaseAuth
          // With a null firebaseAuth no request is made.
          if (auth != null) {
            val task = auth.createUserWithEmailAndPassword(email, password)
            // The completion listener runs on success and on failure, while the failure listener
            // runs only on failure, so both see a failed sign-up.
            task.addOnCompleteListener(AvatarAssignListener(session, onSuccess))
            task.addOnFailureListener(SignUpErrorToastListener(session, onError))
          }
        } else if (!isEmailValid and isPasswordValid) {
          target.snackbarManager.show(
              target.resources.getString(R.string.IncorrectEmail),
              target.window.decorView.findViewById<View>(android.R.id.content)!!)
        } else if (!isPasswordValid and isEmailValid) {
          target.snackbarManager.show(
              target.resources.getString(R.string.IncorrectPwd),
              target.window.decorView.findViewById<View>(android.R.id.content)!!)
        } else if (!isPasswordValid and !isEmailValid) {
          target.snackbarManager.show(
              target.resources.getString(R.string.IncorrectEmailPwd),
              target.window.decorView.findViewById<View>(android.R.id.content)!!)
        }
      }
    })
    // Bound after the listeners, which is enough because it is only read inside the sign-up click.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", MeowProgress::class.java)
  }

  override fun unbind() {
    val target: EmailSignUpActivity = this.target ?: throw IllegalStateException("Bindings already cleared.")
    this.target = null

    // The activity's view properties are lateinit and cannot be reset to null here

    troublesSignUpView?.setOnClickListener(null)
    troublesSignUpView = null
    viewPasswordView?.setOnClickListener(null)
    viewPasswordView = null
    signUpView?.setOnClickListener(null)
    signUpView = null
  }
}
