/*
 * Passes a task failure to a string callback, using errorMessage or, if that throws, the
 * UnknownError string.
 */
package app.sync

import com.gd.aiwnext.deal.R
import com.google.android.gms.tasks.OnFailureListener

internal class SignUpErrorToastListener(
  private val host: AuthManager,
  private val callback: Function1<String?, Unit>,
) : OnFailureListener {
  override fun onFailure(e: Exception) {
    // Same as ErrorToastListener; a null context makes the fallback string null.
    callback(runCatching {
      // Only an exception thrown here reaches the fallback below.
      AuthManager.errorMessage(host, e)
    }.getOrElse {
      host.context?.resources?.getString(R.string.UnknownError)
    })
  }
}
