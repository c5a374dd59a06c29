package app.sync

import e.e.a.c.k.d
import e.e.a.c.k.h_2

internal class AuthCheckListener<TResult>(
  private val helper: AuthManager,
  private val onSignedIn: Function0<Unit>,
  private val onSignedOut: Function0<Unit>,
) : d<Any> {
  override fun a(task: h_2<Any>) {
    // If task.r() is false, neither callback runs; the !! chain throws on a null link.
    if (task.r()) {
      val useEmail = helper.service!!.f!!.d()
      if (useEmail) {
        AuthManager.markSignedIn(helper)
        onSignedIn()
      } else {
        helper.refreshSession()
        onSignedOut()
      }
    }
  }
}
