/*
 * Compares the remote sync record with the local sync state and, in a background coroutine, hands
 * fetchResolveCloudData a change flag and a decoded remote/local timestamp pair for each data
 * group, plus the listed storage files. With no remote record there is nothing to merge, so the
 * upload of local changes starts at once and the refresh indicator is dismissed on the main
 * thread.
 */
package app.sync

import app.sync.dto.SyncDto
import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SyncDiffHandler(
    private val dataSyncManager: DataSyncManager
) : Function2<SyncDto?, List<StorageReference>, Unit> {
    override fun invoke(dto: SyncDto?, files: List<StorageReference>) {
        if (dto != null) {
            val localState = dataSyncManager.getSyncState()
            // Each pair puts the decoded remote stamp first and the local stamp second.
            val indexesStamps = Pair(
                dataSyncManager.decodeTimestamp(dto.indexesSyncId),
                dataSyncManager.decodeTimestamp(localState.indexesSyncId)
            )
            val settingsStamps = Pair(
                dataSyncManager.decodeTimestamp(dto.settingsSyncId),
                dataSyncManager.decodeTimestamp(localState.settingsSyncId)
            )
            val notesStamps = Pair(
                dataSyncManager.decodeTimestamp(dto.notesSyncId),
                dataSyncManager.decodeTimestamp(localState.notesSyncId)
            )
            val alarmsStamps = Pair(
                dataSyncManager.decodeTimestamp(dto.alarmsSyncId),
                dataSyncManager.decodeTimestamp(localState.alarmsSyncId)
            )
            val todosStamps = Pair(
                dataSyncManager.decodeTimestamp(dto.todoSyncId),
                dataSyncManager.decodeTimestamp(localState.todoSyncId)
            )
            val innerTodosStamps = Pair(
                dataSyncManager.decodeTimestamp(dto.innerTodoSyncId),
                dataSyncManager.decodeTimestamp(localState.innerTodoSyncId)
            )
            // Flags compare the raw ids, not the decoded stamps, so any difference marks the
            // group, even when the remote id is older.
            val updateIndexes = dto.indexesSyncId != localState.indexesSyncId
            val updateSettingsData = dto.settingsSyncId != localState.settingsSyncId
            val updateNotes = dto.notesSyncId != localState.notesSyncId
            val updateAlarms = dto.alarmsSyncId != localState.alarmsSyncId
            val updateTodoLists = dto.todoSyncId != localState.todoSyncId
                    || dto.innerTodoSyncId != localState.innerTodoSyncId
            // The merge runs in GlobalScope, so invoke returns before fetching finishes, and this
            // branch does not set mergeDone.
            GlobalScope.launch {
                fetchResolveCloudData(
                    dataSyncManager,
                    updateIndexes,
                    indexesStamps,
                    files,
                    updateSettingsData,
                    settingsStamps,
                    updateNotes,
                    notesStamps,
                    updateAlarms,
                    alarmsStamps,
                    updateTodoLists,
                    todosStamps,
                    innerTodosStamps
                )
            }
        } else {
            // With no remote state there is nothing to merge, so the uploads start at once; the
            // refresh spinner is dismissed as after a merge.
            GlobalScope.launch(Dispatchers.Main) {
                // A failure while dismissing the indicator is caught here so that it cannot escape
                // the coroutine.
                try {
                    DismissAction(dataSyncManager)()
                } catch (_: Exception) {}
            }
            // mergeDone is set on the caller's thread before uploads start, while the dismiss
            // coroutine may still be pending.
            dataSyncManager.mergeDone = true
            dataSyncManager.uploadLocalChanges()
        }
    }
}
