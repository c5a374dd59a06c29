/*
 * A debounce loop over DataSyncManager's innerTodosTasks: it waits until the queue stops changing,
 * runs one task from the burst, drops the rest with matching popRetry calls, then waits for new
 * work and starts over.
 */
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
        // Example: 3 tasks at both reads runs the first, removes 3 and pops 2 retries.
        if (innerTodosTasks.size == prevSize && innerTodosTasks.isNotEmpty()) {
            val first = innerTodosTasks.firstOrNull()
            first?.invoke()
            // Only the first queued task runs; the others of the burst are dropped with their retry
            // markers, while tasks queued during the run stay for the next round.
            synchronized(innerTodosTasks) { repeat(prevSize) { innerTodosTasks.removeFirstOrNull() } }
            repeat(prevSize - 1) { popRetry() }
        }
        // Polls every 200 ms until new tasks are queued.
        while (innerTodosTasks.size == 0) delay(200)
        innerTodosTaskProcessor()
    }
}
