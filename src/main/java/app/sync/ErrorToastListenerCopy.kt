package app.sync

import com.gd.aiwnext.deal.R
import e.e.a.c.k.e_2
import i.a.a.a.a_2.h0

internal class ErrorToastListenerCopy(
  private val host: AuthManager,
  private val callback: Function1<Any?, Unit>,
) : e_2 {
  override fun c(e: Exception) {
    // Same as ErrorToastListener; a null context makes the fallback string null.
    h0({
      callback(AuthManager.errorMessage(host, e))
    }) {
      host.context?.resources?.getString(R.string.UnknownError)
    }
  }
}
