/*
 * Once mergeDone holds, writes settings as JSON to a local file and uploads it to the user's
 * settings.meow. Failure schedules a retry; success clears the local flags, records the sync time
 * and pops a retry marker.
 */
package app.sync

import app.sync.dto.SettingsDto

internal class SaveSettingsCoroutine(
  private val manager: DataSyncManager,
  private val settings: SettingsDto,
) {
  operator fun invoke() {
    if (!manager.mergeDone) return
    // Runs even when getUserReference returns null and nothing uploads.
    manager.scheduleSync()
    manager.getUserReference()?.let { reference ->
      val fileRef = reference.child("settings.meow")
      val path = manager.context.filesDir.path + "/settings.meow"
      val json = manager.gson.toJson(settings)
      val uploadTask = fileRef.putStream(manager.writeAndOpenFile(path, json))
      uploadTask.addOnFailureListener {
        manager.scheduleRetry()
      }
      uploadTask.addOnSuccessListener {
        manager.prefs.put("SETTINGS_LOCALLY", false)
        manager.prefs.put("DATA_SYNCED", false)
        // 5 identifies the settings entry
        manager.setSyncState(5, manager.encodeTimestamp())
        manager.saveSync(manager.getSyncState())
        manager.popRetry()
      }
    }
  }
}
