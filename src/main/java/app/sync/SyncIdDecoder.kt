/*
 * Decodes a Base64 id into text and parses it as a Long.
 */
package app.sync

import android.util.Base64

internal class SyncIdDecoder(
  private val syncId: String,
) : Function0<Long> {
  override operator fun invoke(): Long = String(Base64.decode(syncId, Base64.NO_WRAP)).toLong()
}
