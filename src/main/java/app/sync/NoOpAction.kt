/*
 * A single shared Function0 that does nothing when invoked.
 */
package app.sync

internal object NoOpAction : Function0<Unit> {
  override operator fun invoke() {}
}
