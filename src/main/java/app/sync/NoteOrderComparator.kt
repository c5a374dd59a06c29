/*
 * Orders NoteRecord items by externalIndex; the type parameter is unchecked, and every compared
 * item is cast to NoteRecord.
 */
package app.sync

import app.model.NoteRecord

/**
 * Variants 0 and 1 both order by externalIndex; other variants throw NullPointerException when
 * comparing.
 */
class NoteOrderComparator<T> (val variant: Int) : Comparator<T> {
    override fun compare(left: T?, right: T?): Int {
        return when (variant) {
            // Example: indexes 2 and 5 give a negative result, so 2 sorts first.
            0 -> compareValues((left as NoteRecord).externalIndex, (right as NoteRecord).externalIndex)
            1 -> compareValues((left as NoteRecord).externalIndex, (right as NoteRecord).externalIndex)
            else -> throw NullPointerException()
        }
    }
}
