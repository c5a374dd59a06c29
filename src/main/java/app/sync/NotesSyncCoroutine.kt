package app.sync

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Runs a queued note task once the queue has stopped growing, then waits for new tasks and restarts itself.
internal suspend fun DataSyncManager.notesSyncCoroutine()
{
    var savedSize = notesTasks.size
    delay(200)

    // The queue must hold the same size across the 200 ms wait, so bursts settle first.
    if (notesTasks.size == savedSize && notesTasks.isNotEmpty())
    {
        notesTasks.first().invoke()
        // Only the first task runs; it loads the notes when it runs, so its upload stands for the
        // whole burst. The rest of the burst is dropped with its retry markers, while tasks queued
        // during the run stay for the next round.
        synchronized(notesTasks) { repeat(savedSize) { notesTasks.removeFirstOrNull() } }
        repeat(savedSize - 1) { popRetry() }
    }

    while (notesTasks.size == 0) delay(200)
    // A fresh coroutine is launched each round instead of looping in place.
    GlobalScope.launch {
        notesSyncCoroutine()
    }
}
