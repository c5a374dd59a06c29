/*
 * Robolectric tests run the notes workflow end to end. Notes are seeded straight into the SQLite
 * file through NotesDbHelper, together with the preference flags the loader reads, and then
 * MainActivity is started. The tests open NotesEditor from a card tap or the add button, save it
 * with the back button, and resume MainActivity through the shared controller. They then check
 * three places that must agree: the database row, the static NotesFragment list, and the
 * AlarmManager alarms aimed at NotificationsReceiver. The firing tests move Robolectric's clock to
 * an alarm's time, fire it, and check the notification, the rescheduled alarm and the stored row.
 */
package com.gd.aiwnext.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.gd.aiwnext.deal.Receivers.NotificationsReceiver;
import com.gd.aiwnext.deal.Support.Views.CompatSwitch;

import app.alarms.NotesFragment;
import app.database.NotesDbHelper;

// app.alarm is instrumented so that the reminder code reads Robolectric's clock, which the alarm
// tests move forward to the time an alarm fires.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "app.alarm")
public class NotesJobsTest {

    /**
     * main is assigned by each test after seeding; openEditor and saveAndReturn rely on it being
     * set first.
     */
    private Context context;
    private ActivityController<MainActivity> main;

    /**
     * The static fragment state is reset because it outlives activities and would carry a
     * highlighted note or scroll position into the next test.
     */
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        NotesFragment.notes.clear();
        NotesFragment.highlightedId = 0;
        NotesFragment.scrollPosition = 0;
        // The editor sits above MainActivity in the task, so its save only finishes it.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 2;
        task.topActivity = new ComponentName(context, NotesEditor.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pausing and stopping MainActivity before building the editor mirrors the editor opening on
     * top of it.
     */
    private NotesEditor openEditor(Intent intent) {
        main.pause().stop();
        NotesEditor editor = Robolectric.buildActivity(NotesEditor.class, intent).setup().get();
        idle();
        return editor;
    }

    /**
     * The save must finish the editor; MainActivity is then restarted and resumed so it reloads
     * its list as after a real return.
     */
    private void saveAndReturn(NotesEditor editor) {
        editor.findViewById(R.id.notesBack).performClick();
        idle();
        assertTrue(editor.isFinishing());
        main.restart().start().resume();
        idle();
    }

    /**
     * Keeps only alarms whose PendingIntent targets NotificationsReceiver by explicit component;
     * alarms with an implicit intent have a null component and are left out.
     */
    private List<ShadowAlarmManager.ScheduledAlarm> noteAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(NotificationsReceiver.class.getName())) alarms.add(alarm);
        }
        return alarms;
    }

    /**
     * JUnit creates a new test instance for each test, so the placeholder row is inserted once per
     * test however many notes that test seeds.
     */
    private boolean seeded;

    /** A note stored as an earlier run of the app left it; the list loads it at the next start. */
    private void seedNote(int pi, String title, String text, String date, String time, String interval, String unit, boolean run, int color) {
        // Each call opens a new helper on the same database file, so rows seeded by earlier calls
        // are kept.
        SQLiteDatabase db = new NotesDbHelper(context).getWritableDatabase();
        if (!seeded) {
            seeded = true;
            // the placeholder row of the first start, which the loader skips
            ContentValues first = new ContentValues();
            // Every column of the placeholder gets "0" and no order, colour or timestamps.
            for (String column : new String[]{"note", "title", "date", "time", "interval", "intpicker", "pi", "run"}) first.put(column, "0");
            db.insert("Notes", null, first);
        }
        ContentValues values = new ContentValues();
        values.put("note", text);
        values.put("title", title);
        values.put("date", date);
        values.put("time", time);
        values.put("interval", interval);
        values.put("intpicker", unit);
        values.put("pi", String.valueOf(pi));
        values.put("run", String.valueOf(run));
        // Fixed creation and modification times of 1 keep the seeded rows' timestamps the same
        // across runs.
        values.put("time_created", "1");
        values.put("time_modified", "1");
        values.put("order_id", pi);
        values.put("color", color);
        db.insert("Notes", null, values);
        // The preferences are set as an earlier run would leave them, and IdCount is set to the pi
        // just seeded, so seeding pi 2 then 3 leaves 3.
        context.getSharedPreferences("NotesDataBaseCreated", Context.MODE_PRIVATE).edit().putBoolean("CreatedDataBase", false).commit();
        context.getSharedPreferences("DataBaseNotes", Context.MODE_PRIVATE).edit().putBoolean("NotesDataBaseActivityDestroyed", true).commit();
        context.getSharedPreferences("IdCount", Context.MODE_PRIVATE).edit().putInt("IdCount", pi).commit();
    }

    private static String dateIn(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        // The date is built as day.month.year without zero padding and with a one-based month, so
        // 5 March 2040 becomes "5.3.2040", the same form millisAt parses.
        return c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR);
    }

    /**
     * The cursor comes back already on its first row for the caller to read and close. When the
     * row is gone, getCount is 0 and moveToFirst has failed.
     */
    private Cursor row(int pi, String columns) {
        Cursor c = new NotesDbHelper(context).getReadableDatabase().rawQuery(
                "select " + columns + " from Notes where pi = ?", new String[]{String.valueOf(pi)});
        c.moveToFirst();
        return c;
    }

    private static View card(int position) {
        RecyclerView list = NotesFragment.recyclerView;
        // The list is measured and laid out at a fixed 1080 by 1920 so that it binds view holders.
        // Without layout, findViewHolderForAdapterPosition returns null and the itemView access
        // would throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void pickTime(NotesEditor editor, int hour, int minute) {
        editor.timeText.performClick();
        idle();
        // The time picker opened by the click is the latest dialog; its positive button applies
        // the new hour and minute to the editor.
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(hour, minute);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks a reminder days ahead at hour:minute through the editor's dialogs, repeating every interval of the unit. */
    static Calendar setRepeatingReminder(NotesEditor editor, int days, int hour, int minute, String interval, int unit) {
        // Only the date is taken from this calendar. Its time of day stays at the current moment,
        // so callers that compare trigger times set hour, minute and second themselves.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, days);
        editor.dateText.performClick();
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        pickTime(editor, hour, minute);
        // The repeat toggle must be clicked before the interval text and unit spinner are filled.
        editor.findViewById(R.id.repeatActivator).performClick();
        idle();
        editor.intervalText.setText(interval);
        editor.repeatSpinner.setSelection(unit);
        return when;
    }

    private static long millisAt(String date, int hour, int minute) {
        String[] parts = date.split("\\.");
        Calendar c = Calendar.getInstance();
        // Fields missing from Calendar.set keep the current milliseconds, so the result is divided
        // by 1000 and callers compare in whole seconds, for example "5.3.2040" at 8:00.
        c.set(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]), hour, minute, 0);
        return c.getTimeInMillis() / 1000;
    }

    private static void deleteFromMenu(View anchor) {
        anchor.performClick();
        idle();
        // The delete entry lives in the popup window shown by the anchor's click, found through
        // the application shadow's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuDelete).performClick();
        idle();
    }

    @Test
    public void editNote() {
        String date = dateIn(3);
        // The seeded note has pi 3, is already running, and has colour 1, which the editor is
        // expected to show.
        seedNote(3, "Call mum", "Sunday", date, "10:30", "0", "0", true, 1);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        card(0).findViewById(R.id.noteView).performClick();
        NotesEditor editor = openEditor(shadowOf(main.get()).getNextStartedActivity());
        assertEquals("Call mum", editor.titleText.getText().toString());
        assertEquals("Sunday", editor.noteText.getText().toString());
        assertEquals(date, editor.dateText.getText().toString());
        assertEquals(1, editor.color);
        editor.titleText.setText("Call dad");
        pickTime(editor, 11, 45);
        saveAndReturn(editor);

        try (Cursor c = row(3, "title, time, run")) {
            assertEquals("Call dad", c.getString(0));
            assertEquals("11:45", c.getString(1));
            // Editing an active reminder keeps run as "true" and replaces its alarm with one at
            // the new time.
            assertEquals("true", c.getString(2));
        }
        assertEquals("Call dad", NotesFragment.notes.get(0).title);
        List<ShadowAlarmManager.ScheduledAlarm> alarms = noteAlarms();
        assertEquals(1, alarms.size());
        assertEquals(millisAt(date, 11, 45), alarms.get(0).triggerAtTime / 1000);

        // the options menu deletes it
        card(0).findViewById(R.id.noteView).performClick();
        editor = openEditor(shadowOf(main.get()).getNextStartedActivity());
        // Deleting from the editor's options menu finishes the editor and removes both the list
        // entry and the alarm.
        deleteFromMenu(editor.optionsNote);
        assertTrue(editor.isFinishing());
        main.restart().start().resume();
        idle();
        assertEquals(0, NotesFragment.notes.size());
        assertEquals(0, noteAlarms().size());
        // Dismissing the undo bar commits the deletion, after which the row is gone from the
        // database, not just archived.
        main.get().undoManager.dismiss();
        try (Cursor c = row(3, "pi")) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void notesList() {
        String date = dateIn(2);
        seedNote(2, "", "Milk", "", "", "0", "0", false, 0);
        seedNote(3, "Gym", "", date, "7:00", "2", "2", false, 4);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The test expects the reminder note with pi 3 as the first card and the plain note with
        // pi 2 as the second.
        View reminder = card(0);
        View simple = card(1);
        assertEquals("Gym", ((TextView) reminder.findViewById(R.id.NoteTitle)).getText().toString());
        // An interval of "2" with unit "2" is shown as the number followed by the Days2 string.
        assertEquals("2 " + context.getString(R.string.Days2), ((TextView) reminder.findViewById(R.id.IntervalText)).getText().toString());
        assertTrue(((TextView) reminder.findViewById(R.id.DateTextView)).getText().toString().startsWith(date.split("\\.")[0] + " "));
        assertEquals(View.VISIBLE, reminder.findViewById(R.id.repeatIcon).getVisibility());
        assertEquals("Milk", ((TextView) simple.findViewById(R.id.NoteData)).getText().toString());
        // A note with no date and time gets no active switch on its card.
        assertEquals(null, simple.findViewById(R.id.activeSwitcher));

        // the switch turns the reminder on and off
        CompatSwitch active = reminder.findViewById(R.id.activeSwitcher);
        // Switching on schedules one alarm at the note's date and 7:00 and stores run as "true";
        // switching off cancels it and stores "false".
        active.performClick();
        idle();
        assertTrue(active.isChecked());
        assertEquals(1, noteAlarms().size());
        assertEquals(millisAt(date, 7, 0), noteAlarms().get(0).triggerAtTime / 1000);
        try (Cursor c = row(3, "run")) {
            assertEquals("true", c.getString(0));
        }
        active.performClick();
        idle();
        assertEquals(0, noteAlarms().size());
        try (Cursor c = row(3, "run")) {
            assertEquals("false", c.getString(0));
        }

        // delete from the card's menu, undo, delete again and let it commit
        deleteFromMenu(simple.findViewById(R.id.popupView));
        // Right after the delete the row is only archived and the list has one note; the undo
        // button brings back both the entry and the archived flag "false".
        assertEquals(1, NotesFragment.notes.size());
        try (Cursor c = row(2, "archived")) {
            assertEquals("true", c.getString(0));
        }
        main.get().findViewById(R.id.undoBtn).performClick();
        idle();
        assertEquals(2, NotesFragment.notes.size());
        try (Cursor c = row(2, "archived")) {
            assertEquals("false", c.getString(0));
        }
        // Advancing the main looper by one second lets work delayed up to that point run before
        // the second delete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        deleteFromMenu(card(1).findViewById(R.id.popupView));
        // Dismissing the undo bar commits this delete, so the row with pi 2 is removed from the
        // database.
        main.get().undoManager.dismiss();
        assertEquals(1, NotesFragment.notes.size());
        try (Cursor c = row(2, "pi")) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void coloredReminderCardShowsItsTitle() {
        seedNote(2, "Call", "Mum", dateIn(1), "9:00", "0", "0", false, 2);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        TextView title = card(0).findViewById(R.id.NoteTitle);
        // the colour behind the title is that of the first ancestor with a visible background
        View behind = (View) title.getParent();
        while (behind.getBackground() == null || Color.alpha(((GradientDrawable) behind.getBackground()).getColor().getDefaultColor()) == 0) {
            behind = (View) behind.getParent();
        }
        int back = ((GradientDrawable) behind.getBackground()).getColor().getDefaultColor();
        assertEquals(context.getColor(R.color.colorNoteRed), back);
        assertNotEquals(back, title.getCurrentTextColor());
    }

    /**
     * Each note alarm's PendingIntent uses the note's pi as its request code, so the match finds
     * one note's alarm or returns null.
     */
    private ShadowAlarmManager.ScheduledAlarm alarmOf(int pi) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : noteAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == pi) return alarm;
        }
        return null;
    }

    private static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        // delivered a second after its time, as AlarmManager may
        ShadowSystemClock.advanceBy(Duration.ofMillis(alarm.triggerAtTime + 1000 - ShadowSystem.currentTimeMillis()));
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class)).fireAlarm(alarm);
        idle();
    }

    @Test
    public void reminderFires() throws Exception {
        // Note 4 repeats every "1" of unit "2", so it repeats daily, while note 5 is a one-time
        // reminder; both are switched on from their cards.
        seedNote(4, "Water plants", "", dateIn(1), "8:00", "1", "2", false, 0);
        seedNote(5, "Pay rent", "", dateIn(1), "9:00", "0", "0", false, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        card(0).findViewById(R.id.activeSwitcher).performClick();
        card(1).findViewById(R.id.activeSwitcher).performClick();
        idle();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);

        // a repeating note: notified, moved on by its interval, stored with the new date
        fire(alarmOf(4));
        Notification posted = shadowOf(notifications).getNotification("com.gd.aiwnext.deal.Notes", 4);
        // A daily repeat moves the trigger forward by 86400 seconds, one day, and the stored date
        // follows it.
        assertEquals(millisAt(dateIn(1), 8, 0) + 86400, alarmOf(4).triggerAtTime / 1000);
        try (Cursor c = row(4, "date, time, run")) {
            assertEquals(dateIn(2), c.getString(0));
            assertEquals("8:00", c.getString(1));
            assertEquals("true", c.getString(2));
        }
        assertEquals(dateIn(2), NotesFragment.notes.get(NotesFragment.findNotePosition(4)).date);

        // tapping it opens the Notes tab at that note
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        MainActivity opened = Robolectric.buildActivity(MainActivity.class, tapped).setup().get();
        idle();
        assertEquals(0, opened.viewPager.getCurrentItem());
        assertEquals(4, NotesFragment.highlightedId);

        // its Done button stops the reminder
        FrameLayout parent = new FrameLayout(context);
        // The big RemoteViews are applied into a new parent so that the Done button becomes a real
        // view that can be clicked.
        View big = posted.bigContentView.apply(context, parent);
        big.findViewById(R.id.btnDone).performClick();
        idle();
        assertEquals(null, alarmOf(4));
        assertEquals(null, shadowOf(notifications).getNotification("com.gd.aiwnext.deal.Notes", 4));
        try (Cursor c = row(4, "run")) {
            // Done cancels the alarm and the notification and stores run as false, and the list
            // entry is unchecked to match.
            assertEquals(false, Boolean.parseBoolean(c.getString(0)));
        }
        assertEquals(false, NotesFragment.notes.get(NotesFragment.findNotePosition(4)).checked);

        // a one-time note: notified and switched off
        fire(alarmOf(5));
        assertTrue(shadowOf(notifications).getNotification("com.gd.aiwnext.deal.Notes", 5) != null);
        assertEquals(null, alarmOf(5));
        try (Cursor c = row(5, "run")) {
            assertEquals("false", c.getString(0));
        }
        assertEquals(false, NotesFragment.notes.get(NotesFragment.findNotePosition(5)).checked);
    }

    @Test
    public void createNote() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.get().findViewById(R.id.addbutton).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NotesEditor.class.getName(), started.getComponent().getClassName());
        NotesEditor editor = openEditor(started);

        editor.titleText.setText("Dentist");
        editor.noteText.setText("Bring the card");
        editor.findViewById(R.id.colorLayout).performClick();
        idle();
        // Picking red is expected to store colour 2, the value checked in the colour column below.
        editor.colorPopup.getContentView().findViewById(R.id.colorRed).performClick();
        idle();

        // The reminder is 3 days ahead at 9:05, repeating every "2" of spinner position 2.
        Calendar when = setRepeatingReminder(editor, 3, 9, 5, "2", 2);
        saveAndReturn(editor);

        // The new note takes pi 2, the first value after the placeholder row that the first launch
        // writes.
        assertEquals("notes", 1, NotesFragment.notes.size());
        String date = when.get(Calendar.DAY_OF_MONTH) + "." + (when.get(Calendar.MONTH) + 1) + "." + when.get(Calendar.YEAR);
        try (Cursor c = new NotesDbHelper(context).getReadableDatabase().rawQuery(
                "select title, note, date, time, interval, intpicker, run, color from Notes where pi = ?", new String[]{"2"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Dentist", c.getString(0));
            assertEquals("Bring the card", c.getString(1));
            assertEquals(date, c.getString(2));
            // The time is stored without zero padding, so 9:05 is saved as "9:5".
            assertEquals("9:5", c.getString(3));
            assertEquals("2", c.getString(4));
            assertEquals("2", c.getString(5));
            assertEquals("true", c.getString(6));
            assertEquals(2, c.getInt(7));
        }
        List<ShadowAlarmManager.ScheduledAlarm> alarms = noteAlarms();
        assertEquals(1, alarms.size());
        // The helper's calendar keeps the current time of day, so the picked 9:05 is applied here
        // before comparing in seconds.
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 5);
        when.set(Calendar.SECOND, 0);
        assertEquals(when.getTimeInMillis() / 1000, alarms.get(0).triggerAtTime / 1000);
        assertEquals(1, NotesFragment.recyclerView.getChildCount());
    }
}
