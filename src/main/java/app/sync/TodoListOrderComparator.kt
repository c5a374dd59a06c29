package app.sync

import app.model.TodoListRecord

class TodoListOrderComparator<T> (val variant: Int) : Comparator<T> {
    override fun compare(left: T?, right: T?): Int {
        return when (variant) {
            0 -> compareValues((left as TodoListRecord).orderIndex, (right as TodoListRecord).orderIndex)
            1 -> compareValues((left as TodoListRecord).orderIndex, (right as TodoListRecord).orderIndex)
            else -> throw NullPointerException()
        }
    }
}
