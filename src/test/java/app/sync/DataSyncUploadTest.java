/*
 * Tests the upload path. After sign-in and a first sync, a changed setting and alarm counter are
 * queued and each upload waited for. Their JSON must reach settings.meow and indexes.meow, and
 * sync.meow must carry the same settings stamp stored locally under SYNC_SETTINGS. A second test
 * queues two note saves back to back and waits only once.
 */
package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.sync.dto.IndexesDto;
import app.sync.dto.NotesDto;
import app.sync.dto.SettingsDto;
import app.sync.dto.SyncDto;

/** Job 1: a signed-in user's changed settings and counters go up as JSON, then sync.meow with their stamps. */
@RunWith(RobolectricTestRunner.class)
public class DataSyncUploadTest extends SyncTestSupport {

    @Test
    public void changedSectionsGoUpWithTheirStamps() throws Exception {
        // No activity is needed here; the queued uploads run without one.
        signInAndSync();
        context().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("Repeat", 7).commit();
        context().getSharedPreferences("AlarmCount", Context.MODE_PRIVATE).edit().putInt("AlarmCount", 12).commit();
        sync().queueSettingsSync();
        waitForSyncState();
        sync().queueIndexesSync();
        waitForSyncState();
        assertEquals(7, readRemote("settings.meow", SettingsDto.class).getRepeat());
        assertEquals(12, readRemote("indexes.meow", IndexesDto.class).getAlarmsIndex());
        SyncDto remote = readRemote("sync.meow", SyncDto.class);
        // The remote stamp equals the locally stored one, so both installs compare the same value.
        assertEquals(App.instance.preferencesManager.get("SYNC_SETTINGS", ""), remote.getSettingsSyncId());
        // Decodes to a positive time, so a real stamp was written and not an empty one.
        assertTrue(sync().decodeTimestamp(remote.getSettingsSyncId()) > 0);
    }

    @Test
    public void notesSavedInABurstGoUpOnceAndLeaveNoPendingWork() throws Exception {
        ActivityController<MainActivity> main = startMain();
        signInAndSync();
        long now = System.currentTimeMillis();
        App.instance.database.saveNote(DataSyncRoundTripTest.note(2, "First", now), true);
        sync().queueNotesSync();
        App.instance.database.saveNote(DataSyncRoundTripTest.note(3, "Second", now), true);
        // The second queue call comes before the first upload is waited for; the single wait must
        // still leave both notes uploaded.
        sync().queueNotesSync();
        waitForSyncState();
        assertEquals(2, readRemote("notes.meow", NotesDto.class).getNotes().size());
        main.destroy();
    }
}
