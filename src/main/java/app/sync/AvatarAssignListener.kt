/*
 * On a successful task, sends a confirmation email, stores a random profile picture and flags
 * settings as local, then calls onDone; a failed task does nothing.
 */
package app.sync

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import kotlin.random.Random
import kotlin.random.nextInt

internal class AvatarAssignListener<TResult>(
  private val host: AuthManager,
  private val onDone: Function0<Unit>,
) : OnCompleteListener<TResult> {
  override fun onComplete(task: Task<TResult>) {
    if (task.isSuccessful) {
      host.sendConfirmationEmail()
      // The range is inclusive, so the stored index is 0 through 6.
      host.preferences.put("PROFILE_PICTURE", Random.nextInt(0..6))
      host.preferences.put("SETTINGS_LOCALLY", true)
      onDone()
    }
  }
}
