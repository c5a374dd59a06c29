package com.gd.aiwnext.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import app.alarm.list.TdlAdapter;
import app.alarms.TodoFragment;

@RunWith(RobolectricTestRunner.class)
public class TodoListJobsTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TDLEditor.cards.clear();
        TDLEditor.pendingCancelIds.clear();
        TDLEditor.focusIndex = 0;
        TodoFragment.items.clear();
        TodoFragment.skipEmptyCheck = true;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Android reports the app's task: the editor sits above MainActivity. */
    void taskOfTwo() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = 2;
        task.topActivity = new ComponentName(app, TDLEditor.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("EXTRA_INITIAL_PAGE", 2)).setup();
        idle();
        return main;
    }

    TDLEditor startEditor(ActivityController<MainActivity> main, Intent intent) {
        main.pause();
        TDLEditor editor = Robolectric.buildActivity(TDLEditor.class, intent).setup().get();
        idle();
        return editor;
    }

    TdlAdapter.TdlViewHolder holder(int position) {
        RecyclerView list = TDLEditor.recyclerView;
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return (TdlAdapter.TdlViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    @Test
    public void createList() {
        ActivityController<MainActivity> main = startMain();
        MainActivity.addButton.performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(TDLEditor.class.getName(), started.getComponent().getClassName());

        TDLEditor editor = startEditor(main, started);
        editor.nameText.setText("Groceries");
        editor.fabView.performClick();
        idle();
        editor.fabView.performClick();
        idle();
        holder(0).contentText.setText("Milk");
        holder(1).contentText.setText("Bread");
        holder(0).doneCheckBox.performClick();
        idle();

        taskOfTwo();
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        main.resume();
        idle();

        assertEquals(1, TodoFragment.items.size());
        assertEquals("Groceries", TodoFragment.items.get(0).name);
        RecyclerView tab = TodoFragment.recyclerView;
        tab.measure(0, 0);
        tab.layout(0, 0, 1080, 1920);
        TextView progress = tab.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tasksCompleted);
        assertTrue(progress.getText().toString(), progress.getText().toString().startsWith("50%"));

        SQLiteDatabase tdlo = app.openOrCreateDatabase("TDLODB", Context.MODE_PRIVATE, null);
        try (Cursor c = tdlo.query("TDLO", new String[]{"name", "count"}, "name = ?",
                new String[]{"Groceries"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(1));
        }
        SQLiteDatabase tdli = app.openOrCreateDatabase("TDLIDB", Context.MODE_PRIVATE, null);
        try (Cursor c = tdli.query("TDLI", new String[]{"note", "checked"}, "external_index = ?",
                new String[]{String.valueOf(TodoFragment.items.get(0).recordId)}, null, null, "internal_index")) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertEquals("Bread", c.getString(0));
            assertEquals("false", c.getString(1));
            c.moveToNext();
            assertEquals("Milk", c.getString(0));
            assertEquals("true", c.getString(1));
        }
    }
}
