/*
 * A zero-argument function object that returns false on every call.
 */
package app.sync

object FalseSupplier : () -> Boolean {
    override fun invoke(): Boolean {
        return false
    }
}
