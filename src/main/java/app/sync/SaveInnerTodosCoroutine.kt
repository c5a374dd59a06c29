package app.sync

import app.sync.dto.TodoInnerDto

internal class SaveInnerTodosCoroutine(
  private val manager: DataSyncManager,
  private val innerTodos: TodoInnerDto,
) {
  operator fun invoke() {
    // Only proceeds while manager.mergeDone is true; otherwise nothing is written or uploaded.
    if (!manager.mergeDone) return
    manager.getUserReference()?.let { reference ->
      val fileRef = reference.child("inner_todos.meow")
      val path = manager.context.filesDir.path + "/inner_todos.meow"
      val json = manager.gson.toJson(innerTodos)
      val uploadTask = fileRef.putStream(manager.writeAndOpenFile(path, json))
      uploadTask.addOnFailureListener {
        manager.scheduleRetry()
      }
      // Sync flags and the sync time change only in this callback, and popRetry runs last, after
      // saveSync; a failure keeps its retry marker.
      uploadTask.addOnSuccessListener {
        manager.prefs.put("INNER_TODOS_LOCALLY", false)
        manager.prefs.put("DATA_SYNCED", false)
        // 4 identifies the inner todos entry
        manager.setSyncState(4, manager.encodeTimestamp())
        manager.saveSync(manager.getSyncState())
        manager.popRetry()
      }
    }
  }
}
