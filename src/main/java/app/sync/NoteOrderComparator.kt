package app.sync

import app.model.TodoItemRecord

/**
 * Variants 0 and 1 both order by externalIndex; other variants throw NullPointerException when
 * comparing.
 */
class NoteOrderComparator<T> (val variant: Int) : Comparator<T> {
    override fun compare(left: T?, right: T?): Int {
        return when (variant) {
            0 -> compareValues((left as TodoItemRecord).externalIndex, (right as TodoItemRecord).externalIndex)
            1 -> compareValues((left as TodoItemRecord).externalIndex, (right as TodoItemRecord).externalIndex)
            else -> throw NullPointerException()
        }
    }
}
