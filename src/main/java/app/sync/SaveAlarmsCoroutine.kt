package app.sync

import app.sync.dto.AlarmsDto

internal fun DataSyncManager.saveAlarmsCoroutine(alarms: AlarmsDto) {

    // Nothing is written unless mergeDone is set.
    if (mergeDone) {

        getUserReference()?.let { ref ->

            val task = ref.child("alarms.meow").putStream(
                writeAndOpenFile(
                    "${context.filesDir.path}/alarms.meow",
                    gson.toJson(alarms)
                )
            )

            task.addOnFailureListener {

                // The retry marker stays until an upload succeeds; the alarm retries the sync.
                scheduleRetry()

            }

            task.addOnSuccessListener {

                // Clears the local and synced flags before recording sync state 2.
                prefs.put("ALARMS_LOCALLY", false)
                prefs.put("DATA_SYNCED", false)

                setSyncState(2, encodeTimestamp())
                saveSync(getSyncState())
                popRetry()

            }
        }


    }

}
