/*
 * Starts SyncService through JobIntentService when the retry alarm fires, unless
 * SyncService.syncing shows a sync is already under way, and keeps the CPU awake meanwhile.
 */
package com.gd.aiwnext.deal.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.Services.SyncService;

/**
 * Fired by the retry alarm of DataSyncManager.scheduleDelayedSync. Holds a wake lock until
 * SyncService has run the sync, which releases it.
 */
public class DataSyncReceiver extends BroadcastReceiver {

    public static PowerManager.WakeLock wakeLock;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The alarm has fired, so the next retry may be scheduled.
        App.instance.preferencesManager.put("SYNC_BROADCAST_SET", false);

        if (!SyncService.syncing) {
            // Set before enqueueing, so a second broadcast arriving in the meantime does not start
            // another sync.
            SyncService.syncing = true;
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "deal:DataSyncReceiver");
            // SyncService waits at most 30 s before syncing.
            wakeLock.acquire(60000);
            JobIntentService.enqueueWork(context, SyncService.class, 1001, intent);
        }
    }
}
