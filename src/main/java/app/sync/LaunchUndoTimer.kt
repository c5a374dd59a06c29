/*
 * Counts the undo manager's timer down in fixed steps, with each update on the main thread.
 * Afterwards it collapses the manager, runs the pending commit and clears the pending undo.
 */
package app.sync

import com.gd.aiwnext.deal.Support.Managers.UndoSnackbarManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun launchUndoTimer(manager: UndoSnackbarManager, durationMs: Int, stepMs: Long) {
    // Integer division drops any remainder: 5000 ms in 300 ms steps gives 16 updates.
    val steps = (durationMs / stepMs).toInt()

    for (i in 0 until steps) {
        delay(stepMs)
        withContext(Dispatchers.Main) {
            val remaining = durationMs - (i * stepMs).toInt()
            manager.updateTimer(remaining)
        }
    }

    // Автоматически коммитим
    withContext(Dispatchers.Main) {
        manager.collapse()
        manager.pendingUndo?.onCommit?.invoke()
        manager.pendingUndo = null
    }
}
