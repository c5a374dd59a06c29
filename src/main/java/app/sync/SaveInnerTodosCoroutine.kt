package app.sync

import app.sync.dto.TodoInnerDto

internal class SaveInnerTodosCoroutine(
  private val manager: DataSyncManager,
  private val innerTodos: TodoInnerDto,
) {
  operator fun invoke() {
    // Only proceeds while manager.paused is true; otherwise nothing is written or uploaded.
    if (!manager.paused) return
    manager.userReference?.let { reference ->
      val fileRef = reference.a("inner_todos.meow")
      val path = manager.context.filesDir.path + "/inner_todos.meow"
      val json = manager.gson.toJson(innerTodos)
      val uploadTask = fileRef.i(DataSyncManager.writeAndOpenFile(manager, path, json))
      uploadTask.v {
        DataSyncManager.popRetry(manager)
      }
      // Sync flags and the sync time change only in this callback, and popRetry still runs last,
      // after saveSync.
      uploadTask.u {
        DataSyncManager.getPrefs(manager).put("INNER_TODOS_LOCALLY", false)
        DataSyncManager.getPrefs(manager).put("DATA_SYNCED", false)
        // 4 identifies the inner todos entry
        manager.updateSyncTime(4, DataSyncManager.getTimestamp(manager))
        manager.saveSync(manager.syncState)
        DataSyncManager.popRetry(manager)
      }
    }
  }
}
