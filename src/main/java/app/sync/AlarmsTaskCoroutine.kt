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
        // Clearing drops the rest of the burst, so only its first task ever runs.
        dataSyncManager.alarmsTasks.clear()
    }
    while (dataSyncManager.alarmsTasks.size == 0) {
        delay(200)
    }
    // Each run re-launches itself, so the loop lasts for the process lifetime.
    GlobalScope.launch {
        alarmsTaskCoroutine(dataSyncManager)
    }
}
