package com.gd.aiwnext.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import com.gd.aiwnext.deal.Receivers.NotificationsReceiver;

import app.alarms.NotesFragment;
import app.database.NotesDbHelper;

@RunWith(RobolectricTestRunner.class)
public class NotesJobsTest {

    private Context context;
    private ActivityController<MainActivity> main;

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

    private NotesEditor openEditor(Intent intent) {
        main.pause().stop();
        NotesEditor editor = Robolectric.buildActivity(NotesEditor.class, intent).setup().get();
        idle();
        return editor;
    }

    private void saveAndReturn(NotesEditor editor) {
        editor.findViewById(R.id.notesBack).performClick();
        idle();
        assertTrue(editor.isFinishing());
        main.restart().start().resume();
        idle();
    }

    private List<ShadowAlarmManager.ScheduledAlarm> noteAlarms() {
        List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            ComponentName target = shadowOf(alarm.operation).getSavedIntent().getComponent();
            if (target != null && target.getClassName().equals(NotificationsReceiver.class.getName())) alarms.add(alarm);
        }
        return alarms;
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
        editor.colorPopup.getContentView().findViewById(R.id.colorRed).performClick();
        idle();

        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 3);
        editor.dateText.performClick();
        idle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor.timeText.performClick();
        idle();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(9, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        editor.findViewById(R.id.repeatActivator).performClick();
        idle();
        editor.intervalText.setText("2");
        editor.repeatSpinner.setSelection(2);
        saveAndReturn(editor);

        assertEquals("notes", 1, NotesFragment.notes.size());
        String date = when.get(Calendar.DAY_OF_MONTH) + "." + (when.get(Calendar.MONTH) + 1) + "." + when.get(Calendar.YEAR);
        try (Cursor c = new NotesDbHelper(context).getReadableDatabase().rawQuery(
                "select title, note, date, time, interval, intpicker, run, color from Notes where pi = ?", new String[]{"2"})) {
            assertTrue(c.moveToFirst());
            assertEquals("Dentist", c.getString(0));
            assertEquals("Bring the card", c.getString(1));
            assertEquals(date, c.getString(2));
            assertEquals("9:5", c.getString(3));
            assertEquals("2", c.getString(4));
            assertEquals("2", c.getString(5));
            assertEquals("true", c.getString(6));
            assertEquals(2, c.getInt(7));
        }
        List<ShadowAlarmManager.ScheduledAlarm> alarms = noteAlarms();
        assertEquals(1, alarms.size());
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 5);
        when.set(Calendar.SECOND, 0);
        assertEquals(when.getTimeInMillis() / 1000, alarms.get(0).triggerAtTime / 1000);
        assertEquals(1, NotesFragment.recyclerView.getChildCount());
    }
}
