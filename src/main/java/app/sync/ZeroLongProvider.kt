/*
 * A single shared Long provider that always returns 0.
 */
package app.sync

internal object ZeroLongProvider : Function0<Long> {
  override operator fun invoke(): Long = 0L
}
