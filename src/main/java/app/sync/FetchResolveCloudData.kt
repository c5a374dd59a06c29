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
    dataSyncManager: DataSyncManager,
    wantsIndexStep: Boolean,
    indexesStamps: Pair<Long, Long>,
    files: List<StorageReference?>,
    wantsSettingsStep: Boolean,
    settingsStamps: Pair<Long, Long>,
    wantsNotesStep: Boolean,
    notesStamps: Pair<Long, Long>,
    wantsAlarmsStep: Boolean,
    alarmsStamps: Pair<Long, Long>,
    wantsTodosStep: Boolean,
    todosStamps: Pair<Long, Long>,
    innerTodosStamps: Pair<Long, Long>
) {
    // Step 1: Resolve indexes. A step that throws, as on a failed download, is skipped; its stamp
    // stays, so the next sync tries it again.
    if (wantsIndexStep) {
        try {
            dataSyncManager.resolveIndexes(indexesStamps, files)
        } catch (_: Exception) {}
    }

    // Step 2: Resolve settings
    if (wantsSettingsStep) {
        try {
            dataSyncManager.resolveSettings(settingsStamps, files)
        } catch (_: Exception) {}
    }

    // Step 3: Run onThemeChanged on the main thread once if themeChanged is set
    withContext(Dispatchers.Main) {
        if (dataSyncManager.themeChanged) {
            // The flag is cleared before onThemeChanged runs, so it runs at most once per flag
            // set, even if it throws.
            dataSyncManager.themeChanged = false
            try {
                dataSyncManager.onThemeChanged()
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
                dataSyncManager.resolveNotes(notesStamps, files)
                withContext(Dispatchers.Main) {
                    try {
                        dataSyncManager.onNotesSynced()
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
                dataSyncManager.resolveAlarms(alarmsStamps, files)
                withContext(Dispatchers.Main) {
                    try {
                        dataSyncManager.onAlarmsSynced()
                    } catch (_: Exception) {}
                }
            }
        } catch (_: Exception) {}
        alarmsDone.set(true)
    }

    GlobalScope.launch {
        try {
            if (wantsTodosStep) {
                dataSyncManager.resolveTodos(todosStamps, files)
                dataSyncManager.resolveInnerTodos(innerTodosStamps, files)

                val todos = dataSyncManager.database.loadTodos(false).toList()
                val innerCards = dataSyncManager.database.loadInnerCards().toList()
                dataSyncManager.database.tdloDb.beginTransaction()

                for (todo in todos) {
                    val selectedInnerCards = innerCards.filter {
                        it.elementId == todo.recordId && it.isSubtask
                    }
                    val selectedCount = selectedInnerCards.map { it.parentId }.toSet().size
                    todo.itemCount = innerCards.filter { it.elementId == todo.recordId }.size -
                            selectedCount
                    dataSyncManager.database.saveTodo(todo, false)
                }

                dataSyncManager.database.commitOuterTransaction()
                withContext(Dispatchers.Main) {
                    try {
                        dataSyncManager.onTodosSynced()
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

    // Step 7: Set the flag and continue with the uploads
    dataSyncManager.mergeDone = true
    dataSyncManager.uploadLocalChanges()
}
