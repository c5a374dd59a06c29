/*
 * Robolectric tests check that NotesEditor keeps what the user set when it is recreated, as on a
 * rotation. Each test first installs a fake running task, then builds the editor from its intent,
 * recreates it, and presses back to save. The saved fields are read back from the "MAIN" shared
 * preferences. The reminder picks go through NotesJobsTest's helper, which drives the editor's own
 * date and time dialogs.
 */
package com.gd.aiwnext.deal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import app.alarm.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotesEditorStateTest {

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The editor sits above MainActivity in the task, so its save only finishes it. */
    private static void allowSave(Context context) {
        // The single fake task holds two activities with the editor on top, and is set as the
        // activity manager's only running task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 2;
        task.topActivity = new ComponentName(context, NotesEditor.class);
        shadowOf(context.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
    }

    @Test
    public void newNoteKeepsDateTimeAndUnitAcrossRotation() {
        Context context = RuntimeEnvironment.getApplication();
        allowSave(context);

        ActivityController<NotesEditor> controller = Robolectric.buildActivity(NotesEditor.class,
                new Intent(context, NotesEditor.class).putExtra("DO", false)).setup();
        idle();
        NotesEditor editor = controller.get();
        // The reminder is 5 days ahead at 18:30, repeating every "3" of spinner position 3.
        Calendar when = NotesJobsTest.setRepeatingReminder(editor, 5, 18, 30, "3", 3);

        // recreate() destroys the editor and builds a new instance, so the values can only survive
        // through saved state; the controller's get() then returns the new instance.
        controller.recreate();
        idle();
        editor = controller.get();
        editor.findViewById(R.id.notesBack).performClick();
        idle();

        SharedPreferences saved = context.getSharedPreferences("MAIN", Context.MODE_PRIVATE);
        // The expected date uses Calendar's day, zero-based month and year, passed to the same
        // formatter the app uses.
        assertEquals(NotificationUtils.formatDate(when.get(Calendar.DAY_OF_MONTH), when.get(Calendar.MONTH), when.get(Calendar.YEAR)),
                saved.getString("date", ""));
        assertEquals("18:30", saved.getString("time", ""));
        assertEquals("3", saved.getString("intpicker", ""));
        assertEquals("3", saved.getString("interval", ""));
    }

    @Test
    public void stoppedNoteStaysStoppedAcrossRotation() {
        Context context = RuntimeEnvironment.getApplication();
        allowSave(context);
        // The intent opens an existing stopped note with a date far in the future, so restoring it
        // must keep it stopped and not switch the reminder on.
        ActivityController<NotesEditor> controller = Robolectric.buildActivity(NotesEditor.class, new Intent(context, NotesEditor.class)
                .putExtra("DO", true).putExtra("Running", "false").putExtra("TITLE", "Gym").putExtra("NoteData", "")
                .putExtra("Interval", "0").putExtra("Date", "15.3.2040").putExtra("Time", "10:30")).setup();
        idle();
        controller.recreate();
        idle();
        controller.get().findViewById(R.id.notesBack).performClick();
        idle();
        // The default passed is true, so reading false proves the save wrote running as false.
        assertEquals(false, context.getSharedPreferences("MAIN", Context.MODE_PRIVATE).getBoolean("running", true));
    }
}
