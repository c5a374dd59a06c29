package app.sync

import com.gd.aiwnext.deal.Services.Resetter
import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.atomic.AtomicBoolean

suspend fun fetchResolveCloudData(
    syncContext: DataSyncManager,
    wantsIndexStep: Boolean,
    indexCallback: Pair<Long, Long>,
    extraFlag: List<StorageReference?>,
    wantsSettingsStep: Boolean,
    settingsCallback: Pair<Long, Long>,
    wantsNotesStep: Boolean,
    notesCallback: Pair<Long, Long>,
    wantsAlarmsStep: Boolean,
    alarmsCallback: Pair<Long, Long>,
    wantsTodosStep: Boolean,
    todosCallback: Pair<Long, Long>,
    todosInnerCallback: Pair<Long, Long>
) {
    val dataSyncManager = syncContext

    // Step 1: Resolve indexes. A step that throws, as on a failed download, is skipped; its stamp
    // stays, so the next sync tries it again.
    if (wantsIndexStep) {
        try {
            dataSyncManager.resolveIndexes(indexCallback, extraFlag)
        } catch (_: Exception) {}
    }

    // Step 2: Resolve settings
    if (wantsSettingsStep) {
        try {
            dataSyncManager.resolveSettings(settingsCallback, extraFlag)
        } catch (_: Exception) {}
    }

    // Step 3: Run postStep on the main thread once if themeChanged is set
    withContext(Dispatchers.Main) {
        if (dataSyncManager.themeChanged) {
            // The flag is cleared before postStep runs, so postStep runs at most once per flag
            // set, even if it throws.
            dataSyncManager.themeChanged = false
            try {
                dataSyncManager.onDataUpdated()
            } catch (_: Exception) {}
        }
    }

    // Step 4: Asynchronous step execution (notes, alarms, todos)
    // The flags are set on other threads and read by the wait loop, so they are atomic.
    val notesDone = AtomicBoolean(false)
    val alarmsDone = AtomicBoolean(false)
    val todosDone = AtomicBoolean(false)

    GlobalScope.launch {
        try {
            if (wantsNotesStep) {
                dataSyncManager.resolveNotes(notesCallback, extraFlag)
                withContext(Dispatchers.Main) {
                    try {
                        dataSyncManager.onSyncStart()
                    } catch (_: Exception) {}
                }
            }
        } catch (_: Exception) {}
        // This flag is set even when the step was not requested or threw, so the wait loop can
        // still finish.
        notesDone.set(true)
    }

    GlobalScope.launch {
        try {
            if (wantsAlarmsStep) {
                dataSyncManager.resolveAlarms(alarmsCallback, extraFlag)
                withContext(Dispatchers.Main) {
                    try {
                        dataSyncManager.onSyncError()
                    } catch (_: Exception) {}
                }
            }
        } catch (_: Exception) {}
        alarmsDone.set(true)
    }

    GlobalScope.launch {
        try {
            if (wantsTodosStep) {
                dataSyncManager.resolveTodos(todosCallback, extraFlag)
                dataSyncManager.resolveInnerTodos(todosInnerCallback, extraFlag)

                val todos = dataSyncManager.database.loadTodos(false).toList()
                val innerCards = dataSyncManager.database.loadInnerCards().toList()
                dataSyncManager.database.tdloDb.beginTransaction()

                for (todo in todos) {
                    val selectedInnerCards = innerCards.filter {
                        it.elementId == todo.recordId && it.isSelected
                    }
                    val selectedCount = selectedInnerCards.map { it.pointValue }.toSet().size
                    todo.itemCount = innerCards.filter { it.elementId == todo.recordId }.size -
                            selectedCount
                    dataSyncManager.database.saveTodo(todo, false)
                }

                dataSyncManager.database.commitOuterTransaction()
                withContext(Dispatchers.Main) {
                    try {
                        dataSyncManager.onSyncEnd()
                    } catch (_: Exception) {}
                }
            }
        } catch (_: Exception) {}
        todosDone.set(true)
    }

    // Step 5: Wait for async tasks to complete
    while (true) {
        if (notesDone.get() && alarmsDone.get() && todosDone.get()) break
        delay(100) // Polling every 100ms
    }

    // Step 6: Notify completion on the main thread; reset only if notes, alarms or todos were requested
    withContext(Dispatchers.Main) {
        try {
            DismissAction(dataSyncManager)()
        } catch (_: Exception) {}
    }

    // Resetter is queued only when at least one concurrent step was requested.
    if (wantsNotesStep || wantsAlarmsStep || wantsTodosStep) {
        Resetter.enqueue(dataSyncManager.context)
    }

    // Step 7: Set the flag and continue with startSync
    dataSyncManager.paused = true
    dataSyncManager.syncSuccess()
}
