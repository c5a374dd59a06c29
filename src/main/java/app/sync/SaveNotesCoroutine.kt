package app.sync

import app.sync.dto.NotesDto

internal class SaveNotesCoroutine(
  private val manager: DataSyncManager,
  private val notes: NotesDto,
) {
  operator fun invoke() {
    // Returns without writing or uploading unless manager.mergeDone is true.
    if (!manager.mergeDone) return
    manager.getUserReference()?.let { reference ->
      val fileRef = reference.child("notes.meow")
      val path = manager.context.filesDir.path + "/notes.meow"
      val json = manager.gson.toJson(notes)
      val uploadTask = fileRef.putStream(manager.writeAndOpenFile(path, json))
      uploadTask.addOnFailureListener {
        manager.scheduleRetry()
      }
      // Only this callback clears the local flags and records sync time; a failure keeps its retry
      // marker and asks for the retry alarm.
      uploadTask.addOnSuccessListener {
        manager.prefs.put("NOTES_LOCALLY", false)
        manager.prefs.put("DATA_SYNCED", false)
        // 1 identifies the notes entry
        manager.setSyncState(1, manager.encodeTimestamp())
        manager.saveSync(manager.getSyncState())
        manager.popRetry()
      }
    }
  }
}
