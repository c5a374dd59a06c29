package app.sync

import app.sync.dto.IndexesDto

internal fun DataSyncManager.saveIndexesCoroutine(indexes: IndexesDto) {

    if (paused) {

        // A sync is scheduled even when no user reference exists.
        scheduleSync()

        getUserReference()?.let { ref ->

            val task = ref.a("indexes.meow").i(
                writeAndOpenFile(
                    "${context.filesDir.path}/indexes.meow",
                    gson.toJson(indexes)
                )
            )

            task.v {

                popRetry()

            }

            task.u {

                // Clears the local and synced flags, then records sync state 6 and persists it.
                getPrefs().b("INDEXES_LOCALLY", false)
                getPrefs().b("DATA_SYNCED", false)

                updateSyncState(6, buildTimestamp())
                saveSync(syncState)
                popRetry()

            }
        }


    }

}
