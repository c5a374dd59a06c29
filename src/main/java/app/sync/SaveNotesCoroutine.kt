package app.sync

import app.sync.dto.NotesDto

internal class SaveNotesCoroutine(
  private val manager: DataSyncManager,
  private val notes: NotesDto,
) {
  operator fun invoke() {
    // Returns without writing or uploading unless manager.paused is true.
    if (!manager.paused) return
    manager.userReference?.let { reference ->
      val fileRef = reference.a("notes.meow")
      val path = manager.context.filesDir.path + "/notes.meow"
      val json = manager.gson.toJson(notes)
      val uploadTask = fileRef.i(DataSyncManager.writeAndOpenFile(manager, path, json))
      uploadTask.v {
        DataSyncManager.popRetry(manager)
      }
      // Only this callback clears the local flags and records sync time; popRetry runs in both
      // callbacks.
      uploadTask.u {
        DataSyncManager.getPrefs(manager).put("NOTES_LOCALLY", false)
        DataSyncManager.getPrefs(manager).put("DATA_SYNCED", false)
        // 1 identifies the notes entry
        manager.updateSyncTime(1, DataSyncManager.getTimestamp(manager))
        manager.saveSync(manager.syncState)
        DataSyncManager.popRetry(manager)
      }
    }
  }
}
