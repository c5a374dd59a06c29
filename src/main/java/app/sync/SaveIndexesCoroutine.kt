/*
 * Once merging is done, writes the indexes as JSON to a local file and uploads it under the user's
 * reference. Success clears the local-only flags and stamps the sync state, while failure
 * schedules a retry.
 */
package app.sync

import app.sync.dto.IndexesDto

internal fun DataSyncManager.saveIndexesCoroutine(indexes: IndexesDto) {

    if (mergeDone) {

        // Runs even when getUserReference() returns null and nothing is uploaded.
        scheduleSync()

        getUserReference()?.let { ref ->

            val task = ref.child("indexes.meow").putStream(
                writeAndOpenFile(
                    "${context.filesDir.path}/indexes.meow",
                    gson.toJson(indexes)
                )
            )

            task.addOnFailureListener {

                scheduleRetry()

            }

            task.addOnSuccessListener {

                prefs.put("INDEXES_LOCALLY", false)
                prefs.put("DATA_SYNCED", false)

                setSyncState(6, encodeTimestamp())
                saveSync(getSyncState())
                popRetry()

            }
        }


    }

}
