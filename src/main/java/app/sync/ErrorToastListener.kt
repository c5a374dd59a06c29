package app.sync

import com.gd.aiwnext.deal.R
import e.e.a.c.k.e_2
import i.a.a.a.a_2.h0

internal class ErrorToastListener(
  private val host: AuthManager,
  private val callback: Function1<Any?, Unit>,
) : e_2 {
  override fun c(e: Exception) {
    // The second lambda reads UnknownError, giving null when context is null.
    h0({
      callback(AuthManager.errorMessage(host, e))
    }) {
      host.context?.resources?.getString(R.string.UnknownError)
    }
  }
}
