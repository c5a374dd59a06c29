/*
 * Shows the screen that follows a sent confirmation or password email. Its texts are chosen by the
 * KEY_TYPE extra: 1 for sign-up, 2 for password reset and anything else for password change.
 * Background checks run in checkScope, a MainScope cancelled in onDestroy. A Firebase dynamic link
 * in the launch intent is also read. One link starts the email confirmation check. Another signs a
 * logged-in user out and opens LogInActivity, or opens EmailLogInActivity when no one is logged
 * in, clearing the task either way.
 */
package com.gd.aiwnext.deal.Boarding

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.widget.TextView
import app.alarms.BaseAppActivity
import app.boarding.actions.MailSentCheckCoroutine
import app.boarding.actions.NoOpAction
import app.boarding.actions.PassChangeCheckCoroutine
import butterknife.ButterKnife
import com.gd.aiwnext.deal.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.PendingDynamicLinkData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class MailSentActivity : BaseAppActivity() {

  /**
   * Guard making checkEmailConfirmation start MailSentCheckCoroutine at most once, whether it is
   * called from the intent extra or from the dynamic link.
   */
  var confirmationCheckStarted = false

  /** The checks run here, so they end when the screen is destroyed. */
  val checkScope = MainScope()

  fun checkEmailConfirmation() {
    if (!confirmationCheckStarted) {
      confirmationCheckStarted = true
      checkScope.launch(Dispatchers.Main) { MailSentCheckCoroutine(this@MailSentActivity).execute() }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setTheme(R.style.Theme1_NoActionColoredStatus)
    window.statusBarColor = resources.getColor(R.color.theme1Primary)
    // The check starts only when KEY_CHECK is present and true.
    if (intent.hasExtra("KEY_CHECK") &&
        intent.getBooleanExtra("KEY_CHECK", false)
    ) {
      checkEmailConfirmation()
    }
    // Only type 3 starts the password-change check; a missing extra reads as 1 and starts nothing.
    if (intent.hasExtra("KEY_TYPE") &&
        intent.getIntExtra("KEY_TYPE", 1) == 3
    ) {
      checkScope.launch(Dispatchers.Main) { PassChangeCheckCoroutine(this@MailSentActivity).execute() }
    }

    // The lookup completes asynchronously, so its listener can run after the layout below is set.
    val task = FirebaseDynamicLinks.getInstance().getDynamicLink(intent)
    task.addOnSuccessListener(object : OnSuccessListener<PendingDynamicLinkData> {
      override fun onSuccess(pendingDynamicLinkData: PendingDynamicLinkData?) {
        // Elvis binds tighter than ==, so a missing link compares as an empty string and matches
        // neither branch, and nothing happens.
        if (pendingDynamicLinkData?.link?.toString() ?: "" ==
            "https://mail-link.example/?emailConfirmed"
        ) {
          confirmEmail(this@MailSentActivity)
        } else if (pendingDynamicLinkData?.link?.toString() ?: "" ==
            "https://mail-link.example/?passwordChanged"
        ) {
          if (authManager.isLoggedIn()) {
            // The user is signed out before LogInActivity opens, so login starts from a signed-out
            // state.
            authManager.signOut(NoOpAction)
            startActivity(
                Intent(this@MailSentActivity, LogInActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
          } else {
            startActivity(
                Intent(this@MailSentActivity, EmailLogInActivity::class.java)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
          }
        }
      }
    })
    setContentView(R.layout.activity_mail_sent)
    ButterKnife.bind(this)
    val noLetter = findViewById<TextView>(R.id.noLetter)!!
    noLetter.paintFlags = noLetter.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    val resend = findViewById<TextView>(R.id.resend)!!
    resend.paintFlags = resend.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    // A missing extra reads as 1, giving the sign-up confirmation texts.
    val type = intent.getIntExtra("KEY_TYPE", 1)
    findViewById<TextView>(R.id.noLetter)!!.text =
        resources.getString(if (type == 1)
                              R.string.NoConfirmationLink
                            else
                              R.string.NoLetter)
    findViewById<TextView>(R.id.resend)!!.text =
        resources.getString(if (type == 1)
                              R.string.ResendConfirmationLink
                            else
                              R.string.ResendLetter)
    findViewById<TextView>(R.id.pleaseCheck)!!.text = resources.getString(R.string.PleaseCheck)
    // Falls back to the stored PWD_RESET_EMAIL when the auth manager has no email.
    findViewById<TextView>(R.id.emailText)!!.text =
        authManager.email ?:
        dealStore.get("PWD_RESET_EMAIL", "")
    findViewById<TextView>(R.id.detailsText)!!.text = resources.getString(
        when (type) {
          1 -> R.string.SignUpConfirmation
          2 -> R.string.PwdResetConfirmation
          else -> R.string.PwdChangeConfirmation
        }
    )
  }

  override fun onDestroy() {
    // Cancelling before super stops any running check coroutines together with the screen.
    checkScope.cancel()
    super.onDestroy()
  }

  /**
   * The jobs run in the activity's checkScope and end at its destroy. confirmEmail goes through
   * the confirmationCheckStarted guard, but launchEmailVerification does not.
   */
  companion object {
    @JvmStatic
    fun launchEmailVerification(activity: MailSentActivity): Job =
        activity.checkScope.launch(Dispatchers.Main) { MailSentCheckCoroutine(activity).execute() }

    /**
     * Each call launches a new PassChangeCheckCoroutine with no guard, and the returned Job lets
     * the caller cancel it early.
     */
    @JvmStatic
    fun launchPasswordResetCheck(activity: MailSentActivity): Job =
        activity.checkScope.launch(Dispatchers.Main) { PassChangeCheckCoroutine(activity).execute() }

    @JvmStatic
    fun confirmEmail(activity: MailSentActivity) {
      activity.checkEmailConfirmation()
    }
  }
}
