/*
 * Handles a sign-in task's completion: a verified email marks the helper signed in and runs
 * onSignedIn; otherwise a confirmation email is resent and onUnverified runs.
 */
package app.sync

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

internal class AuthCheckListener<TResult>(
  private val helper: AuthManager,
  private val onSignedIn: Function0<Unit>,
  private val onUnverified: Function0<Unit>,
) : OnCompleteListener<TResult> {
  override fun onComplete(task: Task<TResult>) {
    // If the task failed, neither callback runs; the failure listener reports it.
    if (task.isSuccessful) {
      // Throws if firebaseAuth or its currentUser is null.
      val verified = helper.firebaseAuth!!.currentUser!!.isEmailVerified
      if (verified) {
        AuthManager.markSignedIn(helper)
        onSignedIn()
      } else {
        helper.sendConfirmationEmail()
        onUnverified()
      }
    }
  }
}
