/*
 * Handles a successful storage listing: it looks for the "sync.meow" record, downloads it, parses
 * it as SyncDto and passes it with the full file list to onSync, all inside a background
 * coroutine.
 */
package app.sync

import app.sync.dto.SyncDto
import app.util.tryOrDefault
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.storage.ListResult
import com.google.firebase.storage.StorageReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class SyncSuccessListener<TResult : Any>(
    private val dataSyncManager: DataSyncManager,
    private val onSync: (SyncDto?, List<StorageReference>) -> Unit
) : OnSuccessListener<TResult> {
    override fun onSuccess(result: TResult) {
        // The cast requires the task result to be a ListResult; any other result type throws here.
        val listResult = result as ListResult
        GlobalScope.launch {


            val files = listResult.items
            val syncFile = files.find { it.name == "sync.meow" }
            // With no record, onSync receives null, which SyncDiffHandler takes as nothing to
            // merge and answers by starting uploads.
            if (syncFile == null) {
                onSync.invoke(null, files)
                return@launch
            }
            // If downloading, reading or parsing fails, the fallback reports null with the same file
            // list.
            tryOrDefault({
                val file = dataSyncManager.downloadData(syncFile, "/sync.meow").await()
                val jsonSyncDto = file.readText()
                val syncDto: SyncDto = dataSyncManager.gson.fromJson(jsonSyncDto, SyncTypeToken().type)
                onSync.invoke(syncDto, files)
            }, {
                onSync.invoke(null, files)
            })

        }
    }
}
