/*
 * Runs a round trip between two installs sharing one remote storage. Install A creates a note, an
 * alarm, a list with a card and a setting, and uploads each section. A fresh install B signs in,
 * pulls to refresh, and must show all of it; B then edits a note and an alarm and uploads them.
 * Restoring A and pulling again must bring the edits into both the database and the fragments'
 * lists. The static record builders are shared with the merge and upload tests.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.Cards.TDLInnerCard;
import com.gd.aiwnext.deal.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import app.alarms.AlarmsFragment;
import app.alarms.NotesFragment;
import app.alarms.TodoFragment;
import app.model.AlarmRecord;
import app.model.NoteRecord;
import app.model.TodoListRecord;
import app.sync.dto.NotesDto;

/** Jobs 1 and 2: uploads from one install, pull-to-refresh on a fresh one, and the way back. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncRoundTripTest extends SyncTestSupport {

    /**
     * The id fills two constructor slots; the merge test reads one of them back as priority.
     * Everything but text and creation time is empty or "0".
     */
    static NoteRecord note(int id, String text, long created) {
        return new NoteRecord(text, "", "", "", "0", "0", id, false, created, id, 0);
    }

    /**
     * Alarm at 07:30; the id is read back as pendingId and the name as info.
     */
    static AlarmRecord alarm(int id, String name, long created) {
        return new AlarmRecord("", "07:30", id, false, name, "", "", created, "0", "0", "0", "0",
                50, 0, 1, 1, false, false, false);
    }

    static TodoListRecord list(int id, String name, long created) {
        return new TodoListRecord(name, id, false, 0, 0, created, id);
    }

    /**
     * modifiedTime equals the creation time.
     */
    static TDLInnerCard card(int listId, int id, String name, long created) {
        TDLInnerCard card = new TDLInnerCard(listId, 0, name, "", "", false, false, id, created, false, 0);
        card.modifiedTime = created;
        return card;
    }

    @Test
    public void changesOnOneInstallAppearOnAFreshInstallAndAnEditComesBack() throws Exception {
        // Install A: a signed-in user adds a note, an alarm, a list with an item and changes a setting.
        ActivityController<MainActivity> main = startMain();
        signInAndSync();
        long now = System.currentTimeMillis();
        ReminderDatabase db = App.instance.database;
        db.saveNote(note(2, "Buy milk", now), true);
        // Each change is queued and waited for before the next, so every section is uploaded on
        // its own.
        sync().queueNotesSync();
        waitForSyncState();
        db.saveAlarm(alarm(2, "Wake up", now), true);
        sync().queueAlarmsSync();
        waitForSyncState();
        db.saveTodo(list(2, "Groceries", now), true);
        db.saveInnerCard(card(2, 2, "Bread", now), true);
        sync().queueTodosSync();
        waitForSyncState();
        sync().queueInnerTodosSync();
        waitForSyncState();
        // Repeat is 5 here, and B reads it with a default of 10, so 5 can only come from the sync.
        context().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("Repeat", 5).commit();
        sync().queueSettingsSync();
        waitForSyncState();
        for (String name : new String[]{"notes.meow", "alarms.meow", "todos.meow", "inner_todos.meow", "settings.meow"}) {
            assertTrue(name, remote(name).isFile());
        }
        stopInstall(main);
        // Snapshot of A's local state, restored later.
        Install installA = saveInstall();

        // Install B: a fresh app on the same storage, the same account signed in, pull-to-refresh.
        wipeInstall();
        startInstall();
        signIn();
        main = startMain();
        pullToRefresh(main.get());
        MainActivity screen = main.get();
        // Waits for the spinner to stop, the notes list to hold one item, and the merge to finish.
        waitFor("the merge", () -> !screen.refreshLayout.isRefreshing()
                && NotesFragment.adapter.getItemCount() == 1 && sync().mergeDone);
        assertEquals(1, AlarmsFragment.adapter.getItemCount());
        assertEquals(1, TodoFragment.adapter.getItemCount());
        db = App.instance.database;
        assertEquals("Buy milk", db.loadNotes(false).get(0).text);
        assertEquals("Wake up", db.loadAlarms(false).get(0).info);
        assertEquals("Groceries", db.loadTodos(false).get(0).name);
        assertEquals("Bread", db.loadInnerCards().get(0).name);
        assertEquals(5, context().getSharedPreferences("Settings", Context.MODE_PRIVATE).getInt("Repeat", 10));

        // An edit on B is uploaded...
        NoteRecord edited = db.loadNotes(false).get(0);
        edited.text = "Buy oat milk";
        // One ms past now, so the edit is later than anything stamped in the same millisecond.
        edited.timeModified = System.currentTimeMillis() + 1;
        db.saveNote(edited, false);
        sync().queueNotesSync();
        waitForSyncState();
        AlarmRecord later = db.loadAlarms(false).get(0);
        later.info = "Wake up later";
        later.timeModified = System.currentTimeMillis() + 1;
        db.saveAlarm(later, false);
        sync().queueAlarmsSync();
        waitForSyncState();
        // The edited note is in the remote file before B is stopped.
        assertEquals("Buy oat milk", readRemote("notes.meow", NotesDto.class).getNotes().get(0).text);
        stopInstall(main);

        // ...and comes back to A on its next pull-to-refresh.
        restoreInstall(installA);
        startInstall();
        signIn();
        main = startMain();
        // Before the pull, A still has the old text, so the change can only arrive through the
        // pull.
        assertEquals("Buy milk", App.instance.database.loadNotes(false).get(0).text);
        pullToRefresh(main.get());
        MainActivity screenA = main.get();
        waitFor("the merge on A", () -> !screenA.refreshLayout.isRefreshing() && sync().mergeDone);
        List<NoteRecord> notes = App.instance.database.loadNotes(false);
        assertEquals(1, notes.size());
        assertEquals("Buy oat milk", notes.get(0).text);
        // The fragments' static lists are refreshed too, not just the database.
        assertEquals("Buy oat milk", NotesFragment.notes.get(0).text);
        assertEquals("Wake up later", App.instance.database.loadAlarms(false).get(0).info);
        assertEquals("Wake up later", AlarmsFragment.alarms.get(0).info);
        assertFalse(main.get().refreshLayout.isRefreshing());
    }
}
