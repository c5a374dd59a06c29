package app.sync

import app.sync.dto.AlarmsDto

internal fun DataSyncManager.saveAlarmsCoroutine(alarms: AlarmsDto) {

    // Nothing is written unless paused is set.
    if (paused) {

        getUserReference()?.let { ref ->

            val task = ref.a("alarms.meow").i(
                writeAndOpenFile(
                    "${context.filesDir.path}/alarms.meow",
                    gson.toJson(alarms)
                )
            )

            task.v {

                // Both callbacks pop the retry, so either outcome releases it.
                popRetry()

            }

            task.u {

                // Clears the local and synced flags before recording sync state 2.
                getPrefs().b("ALARMS_LOCALLY", false)
                getPrefs().b("DATA_SYNCED", false)

                updateSyncState(2, buildTimestamp())
                saveSync(syncState)
                popRetry()

            }
        }


    }

}
