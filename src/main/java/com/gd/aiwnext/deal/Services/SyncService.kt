package com.gd.aiwnext.deal.Services

import android.content.Intent
import androidx.core.app.JobIntentService
import app.alarm.isNetworkAvailable
import com.gd.aiwnext.deal.App
import com.gd.aiwnext.deal.Receivers.DataSyncReceiver

class SyncService : JobIntentService() {

    companion object {
        @JvmField
        var syncing = false
    }

    var remainingSeconds = 30

    override fun onHandleWork(intent: Intent) {

        // Reset for every work item, because the field keeps its value between items.
        remainingSeconds = 30
        // Poll once a second, for up to 30 seconds, while a sync is pending and the network is unavailable
        while (App.instance.dataSyncManager.hasPendingWork() and !isNetworkAvailable(this) and (remainingSeconds > 0)) {
            Thread.sleep(1000)
            remainingSeconds--
        }
        // The loop ends on timeout, once the network is back or once sync is no longer needed.
        // Sync still runs only if it is needed.
        if (App.instance.dataSyncManager.hasPendingWork()) {
            App.instance.dataSyncManager.runSync()
        }
        syncing = false
        // Release only when held, since releasing an unheld wake lock throws.
        val w = DataSyncReceiver.wakeLock
        if (w != null && w.isHeld) {
            w.release()
        }
    }
}
