/*
 * Checks the notes-sync retry path against the storage emulation set up by SyncTestSupport. The
 * first test makes an upload fail, then finds the alarm aimed at DataSyncReceiver, fires it and
 * runs SyncService's work by hand until the note reaches remote storage. The second drives
 * scheduleRetry repeatedly to measure the back-off: three growing delays while the device is not
 * interactive, then none, then a fresh first delay once the app is in the foreground.
 * retryAfterFailure clears the broadcast flag and every scheduled alarm before each call, so
 * nextRetryAt sees only the alarm that call set.
 */
package com.gd.aiwnext.deal.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.Receivers.DataSyncReceiver;
import com.google.firebase.storage.UploadTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.sync.SyncTestSupport;
import app.sync.dto.NotesDto;
import app.model.NoteRecord;

/** Job 3: an upload that fails is retried by the sync alarm, DataSyncReceiver and SyncService. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncRetryTest extends SyncTestSupport {

    @Test
    public void aFailedUploadIsRetriedByTheSyncAlarm() throws Exception {
        ActivityController<MainActivity> main = startMain();
        signInAndSync();
        // A folder where the object should go: the storage keeps retrying the write until the
        // client gives up, which ends the upload with a failure.
        File blocked = remote("notes.meow");
        // A directory at the object's path makes the write keep failing until the client gives up.
        assertTrue(blocked.mkdirs());
        App.instance.database.saveNote(new NoteRecord("Call mum", "", "", "", "0", "0", 2, false,
                System.currentTimeMillis(), 2, 0), true);
        sync().queueNotesSync();
        // The upload must be active before it can be cancelled; cancelling ends it as a failure
        // without waiting out the client's give-up.
        waitFor("the stuck upload", () -> !sync().reference.getActiveUploadTasks().isEmpty());
        for (UploadTask task : sync().reference.getActiveUploadTasks()) {
            task.cancel();
        }
        waitFor("the failure", () -> sync().reference.getActiveUploadTasks().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The failure must leave the note queued, or the retry would have nothing to send.
        assertTrue(sync().hasPendingWork());

        // The retry alarm fires later; the storage answers again by then.
        assertTrue(blocked.delete());
        AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm retry = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Alarms with no PendingIntent are skipped; among matches the last one found is kept.
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(DataSyncReceiver.class.getName())) {
                retry = alarm;
            }
        }
        assertNotNull("no retry alarm", retry);
        // Sending the PendingIntent delivers the broadcast to DataSyncReceiver, and the idle lets
        // the receiver run.
        retry.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SyncService.syncing);

        // The work DataSyncReceiver enqueued, run by the service.
        SyncService service = Robolectric.buildService(SyncService.class).create().get();
        // The test runs the enqueued work itself by giving the alarm's saved intent to
        // onHandleWork.
        service.onHandleWork(shadowOf(retry.operation).getSavedIntent());
        // Online, it syncs at once instead of idling its 30 seconds.
        assertEquals(30, service.getRemainingSeconds());
        waitForUploads();
        waitFor("notes.meow", () -> remote("notes.meow").isFile());
        // The first remote note must be the one saved above, proving the retried upload carried
        // it.
        List<NoteRecord> notes = readRemote("notes.meow", NotesDto.class).getNotes();
        assertEquals("Call mum", notes.get(0).text);
        main.destroy();
    }

    private static long nextRetryAt() {
        AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            if (intent != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(DataSyncReceiver.class.getName())) {
                // Returns the first DataSyncReceiver alarm's absolute trigger time; -1 means no
                // retry is scheduled.
                return alarm.triggerAtTime;
            }
        }
        return -1;
    }

    /** Each failure after the alarm fired (which clears SYNC_BROADCAST_SET) asks for the next retry. */
    private static long retryAfterFailure() {
        // Clearing the flag mirrors what the fired alarm does, so scheduleRetry treats this as a
        // new failure.
        App.instance.preferencesManager.put("SYNC_BROADCAST_SET", false);
        AlarmManager am = (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            // Every alarm is cancelled so the next lookup finds only the one scheduleRetry sets
            // now.
            am.cancel(alarm.operation);
        }
        sync().scheduleRetry();
        return nextRetryAt();
    }

    @Test
    public void backOffStretchesInTheBackgroundAndStartsAgainInTheForeground() {
        PowerManager pm = (PowerManager) context().getSystemService(Context.POWER_SERVICE);
        // A non-interactive screen puts the app in the background case, where the delays grow.
        shadowOf(pm).setIsInteractive(false);
        long first = retryAfterFailure();
        long second = retryAfterFailure();
        long third = retryAfterFailure();
        assertTrue(first > 0);
        // Trigger times are compared to the first with a 2000 ms margin for time passing between
        // calls: if the first fires at now + d, the second fires at now + d + 50 s and the third
        // at now + d + 890 s.
        assertEquals(50000, second - first, 2000);
        assertEquals(890000, third - first, 2000);
        // The three tries are spent: no alarm, and the flag does not block the foreground.
        assertEquals(-1, retryAfterFailure());
        assertFalse(App.instance.preferencesManager.get("SYNC_BROADCAST_SET", false));

        shadowOf(pm).setIsInteractive(true);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context().getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        ActivityManager am = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // The shadowed process list now reports the app as a foreground process, the case where
        // the back-off starts again.
        shadowOf(am).setProcesses(Collections.singletonList(process));
        // In the foreground the retry lands where the first one did, give or take 2000 ms: the
        // delay is back to its first step.
        assertEquals(0, retryAfterFailure() - first, 2000);
        assertEquals(Integer.valueOf(3), App.instance.preferencesManager.get("DATA_SYNC_TRYOUTS", 0));
    }
}
