/*
 * Orders items by TDLInnerCard itemId, ascending. Variants 0 to 3 all use this same rule, and any
 * other variant throws NullPointerException. Items that are not TDLInnerCard fail the cast.
 */
package app.sync

import com.gd.aiwnext.deal.Cards.TDLInnerCard

class TDLInnerCardComparator<T> (val variant: Int) : Comparator<T> {
    override fun compare(left: T?, right: T?): Int {
        return when (variant) {
            0 -> compareValues((left as TDLInnerCard).itemId, (right as TDLInnerCard).itemId)
            1 -> compareValues((left as TDLInnerCard).itemId, (right as TDLInnerCard).itemId)
            2 -> compareValues((left as TDLInnerCard).itemId, (right as TDLInnerCard).itemId)
            3 -> compareValues((left as TDLInnerCard).itemId, (right as TDLInnerCard).itemId)
            else -> throw NullPointerException()
        }
    }
}
