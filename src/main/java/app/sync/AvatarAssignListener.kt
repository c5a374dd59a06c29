package app.sync

import e.e.a.c.k.d
import e.e.a.c.k.h_2
import kotlin.random.Random
import kotlin.random.nextInt

internal class AvatarAssignListener<TResult>(
  private val host: AuthManager,
  private val onDone: Function0<Unit>,
) : d<Any> {
  override fun a(task: h_2<Any>) {
    if (task.r()) {
      host.refreshSession()
      // nextInt(0..6) is inclusive, so one of seven values, 0 to 6, is stored.
      host.preferences.put("PROFILE_PICTURE", Random.nextInt(0..6))
      host.preferences.put("SETTINGS_LOCALLY", true)
      onDone()
    }
  }
}
