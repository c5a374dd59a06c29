package app.sync

import app.sync.dto.SettingsDto

internal class SaveSettingsCoroutine(
  private val manager: DataSyncManager,
  private val settings: SettingsDto,
) {
  operator fun invoke() {
    // Unlike the other save coroutines, scheduleSync runs before the upload, even when
    // userReference is null.
    if (!manager.paused) return
    manager.scheduleSync()
    manager.userReference?.let { reference ->
      val fileRef = reference.a("settings.meow")
      val path = manager.context.filesDir.path + "/settings.meow"
      val json = manager.gson.toJson(settings)
      val uploadTask = fileRef.i(DataSyncManager.writeAndOpenFile(manager, path, json))
      uploadTask.v {
        DataSyncManager.popRetry(manager)
      }
      // Clears SETTINGS_LOCALLY and DATA_SYNCED, then saves sync state before popRetry.
      uploadTask.u {
        DataSyncManager.getPrefs(manager).put("SETTINGS_LOCALLY", false)
        DataSyncManager.getPrefs(manager).put("DATA_SYNCED", false)
        // 5 identifies the settings entry
        manager.updateSyncTime(5, DataSyncManager.getTimestamp(manager))
        manager.saveSync(manager.syncState)
        DataSyncManager.popRetry(manager)
      }
    }
  }
}
