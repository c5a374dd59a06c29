package app.sync

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class TodosTaskProcessorCoroutine(
  private val manager: DataSyncManager,
) {
  suspend operator fun invoke() {
    // Runs only the latest queued task once the queue stopped growing for 200 ms
    val initialSize = manager.todosTasks.size
    kotlinx.coroutines.delay(200)
    if (manager.todosTasks.size == initialSize && manager.todosTasks.isNotEmpty()) {
      manager.todosTasks.lastOrNull()?.invoke()
      // Every earlier task of the burst is dropped unrun, with its retry marker; tasks queued during
      // the run stay for the next round.
      synchronized(manager.todosTasks) { repeat(initialSize) { manager.todosTasks.removeFirstOrNull() } }
      repeat(initialSize - 1) { manager.popRetry() }
    }
    // Polls every 200 ms until a task arrives, then hands off to a new coroutine and returns.
    while (true) {
      manager.todosTasks.size.let { size ->
        if (size == 0) {
          kotlinx.coroutines.delay(200)
        } else {
          GlobalScope.launch {
            TodosTaskProcessorCoroutine(manager)()
          }
          return
        }
      }
    }
  }
}
