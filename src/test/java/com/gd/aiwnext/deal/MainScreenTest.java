/*
 * Robolectric tests of MainActivity cover the tab titles, the header clock text and the routing of
 * the add and settings buttons. They also cover the notes list loaded from the database, the free
 * limit that opens ActivityPremium, the undo bar's archive and restore, the rate dialog's
 * scheduling windows, the one-time sign-in offer, the stored theme and the alarms reload
 * broadcast. The tests reach directly into package-visible activity fields and into static
 * NotesFragment fields, which point at whichever fragment was created last. Tests that need stored
 * rows launch and destroy one activity first, insert rows, then start a fresh one so it loads
 * them.
 */
package com.gd.aiwnext.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gd.aiwnext.deal.Dialogs.AuthAvailableDialog;
import com.gd.aiwnext.deal.Dialogs.RateDialog;
import com.gd.aiwnext.deal.Pro.ActivityPremium;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.alarm.NotificationUtils;
import app.alarms.AlarmsFragment;
import app.alarms.NotesFragment;
import app.alarms.TodoFragment;

/** Issue 3, jobs 3 and 4: MainActivity's tabs, header, add and settings buttons, lists, dialogs, undo bar, theme. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * These lists are static, so they are cleared to keep one test's loaded items out of the next
     * test's counts.
     */
    @Before
    public void clearLists() {
        NotesFragment.notes.clear();
        AlarmsFragment.alarms.clear();
        TodoFragment.items.clear();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the controller rather than the activity so tests can pause, stop and destroy the
     * instance before starting another.
     */
    private static ActivityController<MainActivity> start() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    /** Rows as NotesEditor saves them (the first launch has already written the placeholder row). */
    private static void addNotes(int count) {
        // The pi values start at 2, so i = 0 gives pi "2", the value archived("2") looks up. For
        // count 6 the rows get pi 2 to 7, time_created 1000 to 1005 and order_id 0 to 5.
        for (int i = 0; i < count; i++) {
            ContentValues cv = new ContentValues();
            cv.put("note", "note " + i);
            cv.put("title", "");
            cv.put("date", "");
            cv.put("time", "");
            cv.put("interval", "");
            cv.put("intpicker", "");
            cv.put("pi", String.valueOf(i + 2));
            cv.put("run", "false");
            cv.put("time_created", String.valueOf(1000L + i));
            cv.put("order_id", i);
            App.instance.database.getNotesDb().insert("Notes", null, cv);
        }
    }

    /**
     * Reads the archived column of the row with the given pi as text, or returns null when no such
     * row exists; the try block closes the cursor in both cases.
     */
    private static String archived(String pi) {
        try (Cursor c = App.instance.database.getNotesDb().query("Notes", new String[]{"archived"},
                "pi = ?", new String[]{pi}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Returns the class name of the next started activity, or null if none, and consumes that
     * intent from the shadow's queue.
     */
    private static String nextStarted(MainActivity main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void tabsHeaderAddAndSettingsButtons() {
        MainActivity main = start().get();
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Notes", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.tabTitle)).getText().toString());
        assertEquals("Alarms", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.tabTitle)).getText().toString());
        assertEquals("To-do lists", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.tabTitle)).getText().toString());

        // The header shows what the activity's clock task writes on each tick.
        main.dateText.setText("");
        // ClockTask is an inner class, so it is created on this activity and run once by hand
        // instead of waiting for a tick.
        main.new ClockTask().run();
        idle();
        assertEquals(NotificationUtils.formatDayAndDate(main, main.localePrefs, System.currentTimeMillis()),
                main.dateText.getText().toString());

        // Each tab's add button opens that tab's editor.
        View add = main.findViewById(R.id.addbutton);
        add.performClick();
        Intent notes = shadowOf(main).getNextStartedActivity();
        assertEquals(NotesEditor.class.getName(), notes.getComponent().getClassName());
        // The default passed here is true, so reading false proves the editor intent set DO to
        // false for a new note.
        assertEquals(false, notes.getBooleanExtra("DO", true));
        tabs.getTabAt(1).select();
        // Idling after the tab select lets the page change take effect before the add button reads
        // which tab is current.
        idle();
        add.performClick();
        assertEquals(AlarmsEditor.class.getName(), nextStarted(main));
        tabs.getTabAt(2).select();
        idle();
        add.performClick();
        assertEquals(TDLEditor.class.getName(), nextStarted(main));

        main.findViewById(R.id.settingsMain).performClick();
        assertEquals(SettingsMain.class.getName(), nextStarted(main));
    }

    @Test
    public void listsShowTheDatabaseAndTheFreeLimitOpensPremium() {
        ActivityController<MainActivity> first = start();
        View empty = NotesFragment.rootView.findViewById(R.id.emptyState);
        // With nothing stored besides the first-launch placeholder, the notes tab shows its
        // empty-state view.
        assertEquals(View.VISIBLE, empty.getVisibility());
        // A new user with few items is a limited user.
        assertTrue(App.instance.preferencesManager.get("LIMIT_USER", false));
        // The first activity is torn down so that the next start creates new fragments, which
        // reload from the database and pick up the rows inserted next.
        first.pause().stop().destroy();

        addNotes(6);
        MainActivity main = start().get();
        assertEquals(6, NotesFragment.notes.size());
        assertEquals(6, NotesFragment.recyclerView.getAdapter().getItemCount());
        // The empty-state view is hidden with INVISIBLE, not GONE, once rows exist.
        assertEquals(View.INVISIBLE, NotesFragment.rootView.findViewById(R.id.emptyState).getVisibility());

        main.findViewById(R.id.addbutton).performClick();
        // With six notes stored, the add button is expected to open ActivityPremium instead of the
        // editor, and to name the notes tab as the source.
        Intent premium = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityPremium.class.getName(), premium.getComponent().getClassName());
        assertEquals("NOTES", premium.getStringExtra("SOURCE"));
    }

    @Test
    public void undoBarArchivesTheRemovedNoteAndUndoRestoresIt() {
        // One launch runs first so the placeholder row is written before addNotes, keeping the
        // inserted note at pi "2".
        start().pause().stop().destroy();
        addNotes(1);
        MainActivity main = start().get();
        assertEquals(1, NotesFragment.notes.size());

        // Removing the card is expected to archive the row instead of deleting it, and to show the
        // undo bar with its message.
        NotesFragment.adapter.removeItem(0);
        idle();
        assertEquals(0, NotesFragment.notes.size());
        assertEquals("true", archived("2"));
        assertEquals(View.VISIBLE, main.undoPlaceholder.getVisibility());
        assertEquals("Note removed", ((TextView) main.findViewById(R.id.snackText)).getText().toString());

        main.findViewById(R.id.undoBtn).performClick();
        idle();
        assertEquals(1, NotesFragment.notes.size());
        assertEquals("false", archived("2"));
        // A null pending undo shows the undo manager was cleared by the button, so no later commit
        // will act on the restored note.
        assertNull(main.undoManager.getPendingUndo());

        // After a restart the restored note is still listed (an archived row is deleted on load).
        main.finish();
        // A new activity reloads from the database; the note survives because its archived flag
        // was reset to "false".
        start();
        assertEquals(1, NotesFragment.notes.size());
    }

    @Test
    public void rateDialogIsScheduledThenOfferedAndPostponed() {
        MainActivity main = start().get();
        long before = System.currentTimeMillis();
        // With no due time stored yet, the first call only schedules one. The check window runs
        // from 1 day after the time before the call to 4 days after the time after it, which
        // allows any delay in that range.
        main.showRateDialogIfDue();
        idle();
        long due = App.instance.preferencesManager.get("RATE_AFTER", 0L);
        assertTrue(due >= before + Duration.ofDays(1).toMillis()
                && due <= System.currentTimeMillis() + Duration.ofDays(4).toMillis());
        assertNull(find(main, RateDialog.class));

        // The due time has come.
        App.instance.preferencesManager.put("RATE_AFTER", 1L);
        main.showRateDialogIfDue();
        idle();
        RateDialog dialog = find(main, RateDialog.class);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals(1, (int) App.instance.preferencesManager.get("RATE_OFFERED_TIMES", 0));

        before = System.currentTimeMillis();
        // Pressing later is expected to push the due time 5 to 12 days ahead, measured the same
        // way as the first window.
        dialog.getView().findViewById(R.id.later).performClick();
        idle();
        due = App.instance.preferencesManager.get("RATE_AFTER", 0L);
        assertTrue(due >= before + Duration.ofDays(5).toMillis()
                && due <= System.currentTimeMillis() + Duration.ofDays(12).toMillis());
    }

    @Test
    public void signInOfferIsShownOnce() {
        MainActivity main = start().get();
        AuthAvailableDialog offer = find(main, AuthAvailableDialog.class);
        assertTrue(offer.getDialog().isShowing());
        offer.getView().findViewById(R.id.later).performClick();
        idle();
        // The later button removes the dialog fragment from the activity, not just hides it.
        assertFalse(offer.isAdded());

        // A second activity in the same test sees the stored state and shows no offer.
        assertNull(find(start().get(), AuthAvailableDialog.class));
    }

    @Test
    public void storedThemeAppliesToMainActivity() {
        // commit() writes synchronously, so the theme is stored before MainActivity reads it
        // during creation.
        App.instance.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putInt("Theme", 5).commit();
        MainActivity main = start().get();
        TypedValue value = new TypedValue();
        // Resolving with references followed leaves the final colour value in data, which is
        // compared with the theme 5 primary colour.
        main.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        assertEquals(main.getResources().getColor(R.color.theme5Primary), value.data);
        assertEquals(R.style.Theme5_NoActionColoredStatus, App.instance.coloredStatusThemeStyle);
    }

    @Test
    public void alarmsUpdateBroadcastReloadsTheAlarmsTab() {
        start();
        ContentValues cv = new ContentValues();
        // The alarms row gets empty strings for the text columns and fixed values for the rest, so
        // it has the shape of a real saved alarm.
        for (String column : new String[]{"commentary", "data", "firstweek", "secondweek", "thirdweek", "fourthweek", "uri"}) {
            cv.put(column, "");
        }
        cv.put("info", "Mo");
        cv.put("currentweek", "1");
        cv.put("time", "07:00");
        cv.put("type", "1");
        cv.put("maxweeks", "1");
        cv.put("vibrate", "false");
        cv.put("volume", "50");
        cv.put("pi", "5");
        cv.put("run", "false");
        App.instance.database.getAlarmsDb().insert("Alarms", null, cv);

        // As WeekChangeReceiver sends it.
        App.instance.sendBroadcast(new Intent("ALARMS_UPDATE_RECEIVER"));
        idle();
        assertEquals(1, AlarmsFragment.alarms.size());
    }

    /**
     * Same search as in the start-flow test: the first top-level fragment of the type in the
     * activity's support fragment manager, or null.
     */
    private static <T extends Fragment> T find(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        return null;
    }
}
