/*
 * Does nothing for variants 0 to 5 and throws NullPointerException for any other variant. The
 * companion keeps one shared instance for each valid variant, so callers can reuse those instead
 * of building new ones.
 */
package app.sync

class UnitFunctionZeroArg(val variant: Int) : () -> Unit {
    override fun invoke() {
        when (variant) {
            0 -> {}
            1 -> {}
            2 -> {}
            3 -> {}
            4 -> {}
            5 -> {}
            else -> throw NullPointerException()
        }
    }

    companion object {
        val instance0 = UnitFunctionZeroArg(0)
        val instance1 = UnitFunctionZeroArg(1)
        val instance2 = UnitFunctionZeroArg(2)
        val instance3 = UnitFunctionZeroArg(3)
        val instance4 = UnitFunctionZeroArg(4)
        val instance5 = UnitFunctionZeroArg(5)
    }
}
