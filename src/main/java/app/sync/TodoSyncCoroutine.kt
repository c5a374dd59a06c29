package app.sync

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Relaunches itself forever. A batch runs only after the queue size stays unchanged for 200 ms.
 */
fun DataSyncManager.innerTodosTaskProcessor() {
    GlobalScope.launch {
        val prevSize = innerTodosTasks.size
        delay(200)
        if (innerTodosTasks.size == prevSize && innerTodosTasks.isNotEmpty()) {
            val first = innerTodosTasks.firstOrNull()
            first?.invoke()
            // Only the first queued task runs; the clear drops the others.
            innerTodosTasks.clear()
        }
        // Polls every 200 ms until new tasks are queued.
        while (innerTodosTasks.size == 0) delay(200)
        innerTodosTaskProcessor()
    }
}
