/*
 * Tests of merging a pulled remote section into local data. Each test starts MainActivity, signs
 * in (and usually syncs), seeds local records, and stores that section's last-sync stamp as
 * lastSync. pull() then writes the remote section plus a sync.meow stamp 20 s later, runs a sync
 * and waits for mergeDone. The assertions check the database rows, scheduled reminders, id
 * counters and what is uploaded back.
 */
package app.sync;

import static app.sync.DataSyncRoundTripTest.alarm;
import static app.sync.DataSyncRoundTripTest.note;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.Receivers.AlarmsReceiver;
import com.gd.aiwnext.deal.Receivers.NotificationsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.model.AlarmRecord;
import app.model.NoteRecord;
import app.sync.dto.AlarmsDto;
import app.sync.dto.IndexesDto;
import app.sync.dto.NotesDto;
import app.sync.dto.SyncDto;
import app.sync.dto.TodoInnerDto;

/** The merge rules: newer record wins, clashing ids renumbered, records deleted elsewhere removed with their reminders. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncMergeTest extends SyncTestSupport {

    /**
     * lastSync is 50 s before now, and before is 50 s earlier still; records created at before
     * predate the last sync, while records created now or modified at lastSync + 10000 come after
     * it.
     */
    private final long lastSync = System.currentTimeMillis() - 50000;
    private final long before = lastSync - 50000;

    private static AlarmManager alarmManager() {
        return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The request code is the record id, which is what reminderScheduled looks for; the alarm is
     * set an hour ahead.
     */
    private static void scheduleReminder(Class<?> receiver, int id) {
        PendingIntent pi = PendingIntent.getBroadcast(context(), id, new Intent(context(), receiver).putExtra("id", id),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager().set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 3600000, pi);
    }

    /**
     * Matches on both request code and target receiver class, so a note's reminder and an alarm's
     * reminder with the same id are told apart; alarms without a PendingIntent are skipped.
     */
    private static boolean reminderScheduled(Class<?> receiver, int id) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms()) {
            if (alarm.operation != null && shadowOf(alarm.operation).getRequestCode() == id
                    && receiver.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /** Writes the other install's section and its stamp, then syncs as the app does on a pull. */
    private void pull(String section, Object content, int type) throws Exception {
        writeRemote(section, content);
        SyncDto remote = sync().getSyncState();
        // 20 s later than the lastSync stamp the tests store locally for the same section.
        String stamp = sync().encodeTimestamp(lastSync + 20000);
        // Section codes match setSyncState's: 1 notes, 2 alarms, 4 inner to-do cards, 6 indexes;
        // any other type gets no new stamp.
        if (type == 1) remote.setNotesSyncId(stamp);
        if (type == 2) remote.setAlarmsSyncId(stamp);
        if (type == 4) remote.setInnerTodoSyncId(stamp);
        if (type == 6) remote.setIndexesSyncId(stamp);
        writeRemote("sync.meow", remote);
        sync().runSync();
        // Polls until the sync reports its merge finished.
        waitFor("the merge", () -> sync().mergeDone);
    }

    /**
     * Keyed by text, so a repeated text would hide a row; each test uses distinct texts.
     */
    private Map<String, NoteRecord> notesByText() {
        Map<String, NoteRecord> notes = new HashMap<>();
        for (NoteRecord note : App.instance.database.loadNotes(false)) {
            notes.put(note.text, note);
        }
        return notes;
    }

    @Test
    public void notesMergeByTheirRules() throws Exception {
        ActivityController<MainActivity> main = startMain();
        signInAndSync();
        ReminderDatabase db = App.instance.database;
        db.saveNote(note(2, "Shared", before), true);
        db.saveNote(note(3, "Deleted elsewhere", before), true);
        scheduleReminder(NotificationsReceiver.class, 3);
        db.saveNote(note(4, "Made here since", System.currentTimeMillis()), true);
        // commit writes at once, so the merge sees the counter at 4.
        context().getSharedPreferences("IdCount", Context.MODE_PRIVATE).edit().putInt("IdCount", 4).commit();
        // The notes section counts as last synced at lastSync.
        sync().setSyncState(1, sync().encodeTimestamp(lastSync));

        // Same id and creation time as local note 2, but modified after lastSync, so the remote
        // text wins.
        NoteRecord edited = note(2, "Shared, edited", before);
        edited.timeModified = lastSync + 10000;
        // Remote id 4 with a different creation time from local note 4; the merge keeps both, and
        // the remote one is renumbered.
        NoteRecord clash = note(4, "From elsewhere", before + 5);
        pull("notes.meow", new NotesDto(Arrays.asList(edited, clash)), 1);

        Map<String, NoteRecord> notes = notesByText();
        // Shared (edited), Made here since, and From elsewhere: note 3, created before lastSync
        // and absent remotely, is gone.
        assertEquals(3, notes.size());
        assertEquals(2, notes.get("Shared, edited").priority);
        assertFalse(notes.containsKey("Deleted elsewhere"));
        // Removing the note also cancels the reminder scheduled for it above.
        assertFalse(reminderScheduled(NotificationsReceiver.class, 3));
        // Note 4, created after lastSync, is kept under its own id.
        assertEquals(4, notes.get("Made here since").priority);
        assertEquals(5, notes.get("From elsewhere").priority);
        assertEquals(3, notes.get("From elsewhere").externalIndex);
        // The renumbering moved the counter from 4 to 5.
        assertEquals(5, context().getSharedPreferences("IdCount", Context.MODE_PRIVATE).getInt("IdCount", 1));
        // The merged notes and the moved counter go back up.
        waitForUploads();
        List<NoteRecord> uploaded = readRemote("notes.meow", NotesDto.class).getNotes();
        assertEquals(3, uploaded.size());
        // The new counter value goes up in indexes.meow.
        assertEquals(5, readRemote("indexes.meow", IndexesDto.class).getNotesIndex());
        main.destroy();
    }

    @Test
    public void alarmsMergeAndCountersTakeTheHigherValue() throws Exception {
        ActivityController<MainActivity> main = startMain();
        signInAndSync();
        ReminderDatabase db = App.instance.database;
        // The AlarmCount counter is 3 after this, so the next free alarm id is 4.
        db.saveAlarm(alarm(2, "Older here", before), true);
        db.saveAlarm(alarm(3, "Deleted elsewhere", before), true);
        scheduleReminder(AlarmsReceiver.class, 3);
        context().getSharedPreferences("AlarmCount", Context.MODE_PRIVATE).edit().putInt("AlarmCount", 3).commit();
        sync().setSyncState(2, sync().encodeTimestamp(lastSync));
        sync().setSyncState(6, sync().encodeTimestamp(lastSync));

        // Modified after lastSync, so it replaces local alarm 2, "Older here".
        AlarmRecord newer = alarm(2, "Newer elsewhere", before);
        newer.timeModified = lastSync + 10000;
        // Same id 3 as the local alarm but created 5 ms later: local alarm 3 is dropped with its
        // reminder, and the remote one gets the next id, 4.
        AlarmRecord clash = alarm(3, "From elsewhere", before + 5);
        // Remote counters (9, 1, 1, 1): the notes counter rises to 9, while the alarm counter
        // keeps its higher local 3.
        pull("indexes.meow", new IndexesDto(9, 1, 1, 1), 6);
        assertEquals(9, context().getSharedPreferences("IdCount", Context.MODE_PRIVATE).getInt("IdCount", 1));
        assertEquals(3, context().getSharedPreferences("AlarmCount", Context.MODE_PRIVATE).getInt("AlarmCount", 1));

        pull("alarms.meow", new AlarmsDto(Arrays.asList(newer, clash)), 2);
        List<AlarmRecord> alarms = db.loadAlarms(false);
        assertEquals(2, alarms.size());
        Map<String, Integer> ids = new HashMap<>();
        for (AlarmRecord alarm : alarms) {
            ids.put(alarm.info, alarm.pendingId);
        }
        assertEquals(Integer.valueOf(2), ids.get("Newer elsewhere"));
        assertEquals(Integer.valueOf(4), ids.get("From elsewhere"));
        assertFalse(reminderScheduled(AlarmsReceiver.class, 3));
        main.destroy();
    }

    @Test
    public void cardsOfAListEmptiedElsewhereAreRemoved() throws Exception {
        ActivityController<MainActivity> main = startMain();
        signInAndSync();
        // Card 2 of list 2, created before the last sync.
        App.instance.database.saveInnerCard(DataSyncRoundTripTest.card(2, 2, "Bread", before), true);
        sync().setSyncState(4, sync().encodeTimestamp(lastSync));
        // The remote card list is empty and newer, so the local card is removed.
        pull("inner_todos.meow", new TodoInnerDto(Collections.emptyList()), 4);
        assertTrue(App.instance.database.loadInnerCards().isEmpty());
        main.destroy();
    }

    @Test
    public void pullWithNothingInTheCloudStopsTheSpinnerAndUploadsTheState() throws Exception {
        ActivityController<MainActivity> main = startMain();
        // Signed in without a first sync, so the cloud holds nothing when the pull runs.
        signIn();
        pullToRefresh(main.get());
        waitFor("the spinner to stop", () -> !main.get().refreshLayout.isRefreshing());
        // With nothing to pull, the local state is uploaded, and sync.meow appears remotely.
        waitFor("sync.meow", () -> remote("sync.meow").isFile());
        assertTrue(sync().mergeDone);
        main.destroy();
    }
}
