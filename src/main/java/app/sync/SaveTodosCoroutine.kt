package app.sync

import app.sync.dto.TodoDto

internal class SaveTodosCoroutine(
  private val manager: DataSyncManager,
  private val todos: TodoDto,
) {
  operator fun invoke() {
    // Returns without writing or uploading unless manager.mergeDone is true.
    if (!manager.mergeDone) return
    manager.getUserReference()?.let { reference ->
      val fileRef = reference.child("todos.meow")
      val path = manager.context.filesDir.path + "/todos.meow"
      val json = manager.gson.toJson(todos)
      val uploadTask = fileRef.putStream(manager.writeAndOpenFile(path, json))
      uploadTask.addOnFailureListener {
        manager.scheduleRetry()
      }
      // Only this callback clears the local flags and records sync time; a failure keeps its retry
      // marker and asks for the retry alarm.
      uploadTask.addOnSuccessListener {
        manager.prefs.put("TODOS_LOCALLY", false)
        manager.prefs.put("DATA_SYNCED", false)
        // 3 identifies the todos entry
        manager.setSyncState(3, manager.encodeTimestamp())
        manager.saveSync(manager.getSyncState())
        manager.popRetry()
      }
    }
  }
}
