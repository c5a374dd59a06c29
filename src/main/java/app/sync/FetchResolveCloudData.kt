package app.sync

import com.gd.aiwnext.deal.Services.Resetter
import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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

    // Step 1: Resolve indexes
    if (wantsIndexStep) {
        dataSyncManager.resolveIndexes(indexCallback, extraFlag)
    }

    // Step 2: Resolve settings
    if (wantsSettingsStep) {
        dataSyncManager.resolveSettings(settingsCallback, extraFlag)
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
    var notesDone = false
    var alarmsDone = false
    var todosDone = false

    GlobalScope.launch {
        if (wantsNotesStep) {
            dataSyncManager.resolveNotes(notesCallback, extraFlag)
            withContext(Dispatchers.Main) {
                try {
                    dataSyncManager.onSyncStart()
                } catch (_: Exception) {}
            }
        }
        // This flag is set even when the step was not requested, so the wait loop can still
        // finish.
        notesDone = true
    }

    GlobalScope.launch {
        if (wantsAlarmsStep) {
            dataSyncManager.resolveAlarms(alarmsCallback, extraFlag)
            withContext(Dispatchers.Main) {
                try {
                    dataSyncManager.onSyncError()
                } catch (_: Exception) {}
            }
        }
        alarmsDone = true
    }

    GlobalScope.launch {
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
                todo.viewStart = innerCards.filter { it.elementId == todo.recordId }.size -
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
        todosDone = true
    }

    // Step 5: Wait for async tasks to complete
    while (true) {
        if (notesDone && alarmsDone && todosDone) break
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
