/*
 * A function object that always returns 0; parseInterval passes it to tryOrDefault.
 */
package app.alarm

object ZeroIntProvider: () -> Int {
    override fun invoke(): Int {
        return 0
    }
}
