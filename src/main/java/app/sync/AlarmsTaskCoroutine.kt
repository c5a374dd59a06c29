package app.sync

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Runs the first queued alarm task once the queue stops growing, then waits for new tasks and restarts itself.
suspend fun alarmsTaskCoroutine(dataSyncManager: DataSyncManager) {
    val n = dataSyncManager.alarmsTasks.size
    // The first task runs only if the queue size stayed the same across this 200 ms wait.
    delay(200)
    if (dataSyncManager.alarmsTasks.size == n && dataSyncManager.alarmsTasks.isNotEmpty()) {
        dataSyncManager.alarmsTasks.getOrNull(0)?.invoke()
        // Only the first task of the burst runs, loading the alarms as it runs; the rest is dropped
        // with its retry markers, while tasks queued during the run stay for the next round.
        synchronized(dataSyncManager.alarmsTasks) {
            repeat(n) { dataSyncManager.alarmsTasks.removeFirstOrNull() }
        }
        repeat(n - 1) { dataSyncManager.popRetry() }
    }
    while (dataSyncManager.alarmsTasks.size == 0) {
        delay(200)
    }
    // Each run re-launches itself, so the loop lasts for the process lifetime.
    GlobalScope.launch {
        alarmsTaskCoroutine(dataSyncManager)
    }
}
