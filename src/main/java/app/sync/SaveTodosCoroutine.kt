package app.sync

import app.sync.dto.TodoDto

internal class SaveTodosCoroutine(
  private val manager: DataSyncManager,
  private val todos: TodoDto,
) {
  operator fun invoke() {
    // Returns without writing or uploading unless manager.paused is true.
    if (!manager.paused) return
    manager.userReference?.let { reference ->
      val fileRef = reference.a("todos.meow")
      val path = manager.context.filesDir.path + "/todos.meow"
      val json = manager.gson.toJson(todos)
      val uploadTask = fileRef.i(DataSyncManager.writeAndOpenFile(manager, path, json))
      uploadTask.v {
        DataSyncManager.popRetry(manager)
      }
      // Only this callback clears the local flags and records sync time; popRetry runs in both
      // callbacks.
      uploadTask.u {
        DataSyncManager.getPrefs(manager).put("TODOS_LOCALLY", false)
        DataSyncManager.getPrefs(manager).put("DATA_SYNCED", false)
        // 3 identifies the todos entry
        manager.updateSyncTime(3, DataSyncManager.getTimestamp(manager))
        manager.saveSync(manager.syncState)
        DataSyncManager.popRetry(manager)
      }
    }
  }
}
