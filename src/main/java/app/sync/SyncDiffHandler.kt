package app.sync

import app.sync.dto.SyncDto
import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SyncDiffHandler(
    private val dataSyncManager: DataSyncManager
) : Function2<SyncDto?, List<StorageReference>, Unit> {
    /**
     * A non-null dto is the remote state; each section is compared with local state by sync id.
     */
    override fun invoke(dto: SyncDto?, files: List<StorageReference>) {
        if (dto != null) {
            val localState = dataSyncManager.getSyncState()
            // Each pair holds the stored timestamp of the remote id first and the local id second.
            val dc1 = Pair(
                dataSyncManager.decodeTimestamp(dto.indexesSyncId),
                dataSyncManager.decodeTimestamp(localState.indexesSyncId)
            )
            val dc2 = Pair(
                dataSyncManager.decodeTimestamp(dto.settingsSyncId),
                dataSyncManager.decodeTimestamp(localState.settingsSyncId)
            )
            val dc3 = Pair(
                dataSyncManager.decodeTimestamp(dto.notesSyncId),
                dataSyncManager.decodeTimestamp(localState.notesSyncId)
            )
            val dc4 = Pair(
                dataSyncManager.decodeTimestamp(dto.alarmsSyncId),
                dataSyncManager.decodeTimestamp(localState.alarmsSyncId)
            )
            val dc5 = Pair(
                dataSyncManager.decodeTimestamp(dto.todoSyncId),
                dataSyncManager.decodeTimestamp(localState.todoSyncId)
            )
            val dc6 = Pair(
                dataSyncManager.decodeTimestamp(dto.innerTodoSyncId),
                dataSyncManager.decodeTimestamp(localState.innerTodoSyncId)
            )
            val updateIndexes = dto.indexesSyncId != localState.indexesSyncId
            val updateSettingsData = dto.settingsSyncId != localState.settingsSyncId
            val updateNotes = dto.notesSyncId != localState.notesSyncId
            val updateAlarms = dto.alarmsSyncId != localState.alarmsSyncId
            val updateTodoLists = dto.todoSyncId != localState.todoSyncId
                    || dto.innerTodoSyncId != localState.innerTodoSyncId
            // Fetching runs in its own coroutine; invoke returns before any section is resolved.
            GlobalScope.launch {
                fetchResolveCloudData(
                    dataSyncManager,
                    updateIndexes,
                    dc1,
                    files,
                    updateSettingsData,
                    dc2,
                    updateNotes,
                    dc3,
                    updateAlarms,
                    dc4,
                    updateTodoLists,
                    dc5,
                    dc6
                )
            }
        } else {
            // With no remote state, the manager is paused and sync is started again; the
            // refresh spinner is dismissed as after a merge.
            GlobalScope.launch(Dispatchers.Main) {
                try {
                    DismissAction(dataSyncManager)()
                } catch (_: Exception) {}
            }
            dataSyncManager.paused = true
            dataSyncManager.syncSuccess()
        }
    }
}
