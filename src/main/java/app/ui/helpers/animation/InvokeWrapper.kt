/*
 * Wraps a lambda in a class implementing () -> Unit that forwards invoke to it.
 */
package app.ui.helpers.animation

class InvokeWrapper(
    private val action: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        action()
    }
}
