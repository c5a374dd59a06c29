/*
 * Do-nothing no-argument callback, for callers that need no follow-up.
 */
package app.boarding.actions

object NoOpAction : () -> Unit {

    override fun invoke() {}
}
