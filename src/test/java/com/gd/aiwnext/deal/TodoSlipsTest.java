package com.gd.aiwnext.deal;

import static com.gd.aiwnext.deal.TodoListJobsTest.click;
import static com.gd.aiwnext.deal.TodoListJobsTest.holder;
import static com.gd.aiwnext.deal.TodoListJobsTest.idle;
import static com.gd.aiwnext.deal.TodoListJobsTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import app.alarms.TodoFragment;
import app.ui.DateTimePickerFragment;

/** The rules and slips the to-do jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class TodoSlipsTest {

    /**
     * A plain instance, not run as a test, that gives access to the instance helpers and to the
     * app and editorController fields.
     */
    TodoListJobsTest jobs = new TodoListJobsTest();

    @Before
    public void setUp() {
        // Without this, the static cards and items from an earlier test would still be there.
        jobs.setUp();
    }

    /** Sets a reminder on the row as the user does: picker dialog, date, time, OK. */
    static void setReminder(int row, int hour) {
        click(holder(row).addAlarmButton);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.OkDateTime).getRootView();
        Calendar when = Calendar.getInstance();
        // Tomorrow, so the reminder lies in the future; the minutes are always 0.
        when.add(Calendar.DAY_OF_MONTH, 1);
        click(dialog.findViewById(R.id.DateTDLEditText));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(dialog.findViewById(R.id.TimeTDLEditText));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, 0);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        click(dialog.findViewById(R.id.OkDateTime));
    }

    @Test
    public void recreatedEditorKeepsItsItemsOnce() {
        ActivityController<MainActivity> main = jobs.startMain();
        jobs.saveAndReturn(main, jobs.newList(main, "Books", 0, "Read", "Lend"));
        jobs.openFromTab(main, 0);
        // Recreation rebuilds the editor, and each item must still appear exactly once rather than
        // be loaded again on top of the kept cards.
        jobs.editorController.recreate();
        idle();
        assertEquals("Read Lend", names());
    }

    @Test
    public void reminderRemovedThenSavedLeavesNoAlarmFlag() {
        ActivityController<MainActivity> main = jobs.startMain();
        TDLEditor editor = jobs.newList(main, "Dentist", 0, "Book visit");
        setReminder(0, 10);
        jobs.saveAndReturn(main, editor);
        Context app = jobs.app;
        // Saving with a reminder sets HAS_ALARM in the "TDLMain" preferences.
        assertTrue(app.getSharedPreferences("TDLMain", Context.MODE_PRIVATE).getBoolean("HAS_ALARM", false));

        // The bell opens the dialog; "remove" clears the row's reminder, and the save clears the flag.
        editor = jobs.openFromTab(main, 0);
        // A row with a reminder shows the modify button instead of the add button.
        assertEquals(View.VISIBLE, holder(0).modifyAlarmButton.getVisibility());
        click(holder(0).modifyAlarmButton);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.RemoveTime));
        assertEquals(View.VISIBLE, holder(0).addAlarmButton.getVisibility());
        jobs.saveAndReturn(main, editor);
        // The default is true here, so a missing key would fail: the save must store false.
        assertFalse(app.getSharedPreferences("TDLMain", Context.MODE_PRIVATE).getBoolean("HAS_ALARM", true));
        // No row in any list keeps has_alarm "true".
        assertEquals(0, TodoListJobsTest.rows(app, "TDLIDB", "TDLI", "has_alarm = ?", "true"));
    }

    @Test
    public void reminderClearedAfterItsRowMovedLeavesNoBell() {
        ActivityController<MainActivity> main = jobs.startMain();
        // The list stays open in the editor; nothing is saved.
        jobs.newList(main, "Shop", 0, "A", "B");
        setReminder(1, 10);
        // Checking A moves it below B; B's row is moved, not bound again.
        click(holder(0).doneCheckBox);
        assertEquals("B A*", names());
        click(holder(0).modifyAlarmButton);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.RemoveTime));
        // The removal must show the add button on the moved row as well.
        assertEquals(View.VISIBLE, holder(0).addAlarmButton.getVisibility());
    }

    @Test
    public void reminderDialogSurvivesRecreation() {
        ActivityController<MainActivity> main = jobs.startMain();
        jobs.newList(main, "Bills", 0, "Rent", "Gas");
        // Opens the reminder dialog for Gas at row 1.
        click(holder(1).addAlarmButton);
        // The platform rebuilds the dialog fragment through its no-argument constructor.
        TDLEditor editor = jobs.editorController.recreate().get();
        idle();
        // The recreated dialog fragment is found by tag and must still know its row.
        DateTimePickerFragment picker = (DateTimePickerFragment) editor.getFragmentManager().findFragmentByTag("tag");
        assertEquals(1, picker.cardIndex);
        // The listeners are called directly with no view; the month argument is zero-based, as in
        // Calendar.
        picker.dateSetListener.onDateSet(null, 2030, 0, 15);
        picker.timeSetListener.onTimeSet(null, 8, 5);
        click(picker.okButton);
        assertEquals("Rent Gas", names());
        // Minutes are not padded, so 8 and 5 are stored as "8:5".
        assertEquals("8:5", TDLEditor.cards.get(1).time);
        // Rent must be untouched, so the restored fragment did not fall back to row 0.
        assertEquals("", TDLEditor.cards.get(0).time);
    }

    @Test
    public void syncReloadOfTheTabKeepsItsLists() {
        ActivityController<MainActivity> main = jobs.startMain();
        jobs.saveAndReturn(main, jobs.newList(main, "One", 0, "a"));
        jobs.saveAndReturn(main, jobs.newList(main, "Two", 0, "b"));
        // The sync manager's end callback reloads the tab from the database, twice in a row.
        main.get().dataSyncManager.onTodosSynced.invoke();
        main.get().dataSyncManager.onTodosSynced.invoke();
        idle();
        jobs.layout(TodoFragment.recyclerView);
        assertEquals(2, TodoFragment.recyclerView.getAdapter().getItemCount());
        assertEquals("Two", TodoFragment.items.get(0).name);
        // The laid-out children match the two lists, so no stale rows remain.
        assertEquals(2, TodoFragment.recyclerView.getChildCount());
    }

    @Test
    public void droppingATopLevelCardLeavesAnotherGroupAlone() {
        ActivityController<MainActivity> main = jobs.startMain();
        // From A, B, Q: B becomes A's subtask, then Q is checked, giving A -B Q*.
        TDLEditor editor = jobs.newList(main, "Mix", 0, "A", "B", "Q");
        float far = jobs.app.getResources().getDisplayMetrics().density * 80;
        TodoDragSwipeCallback callback = (TodoDragSwipeCallback) editor.touchCallback;
        TodoListJobsTest.swipe(editor, 1, far);
        TodoListJobsTest.idleUntil(() -> TDLEditor.cards.get(1).isSubtask);
        click(holder(2).doneCheckBox);
        // Subtask B dragged above its parent A becomes a top-level card.
        callback.onSelectedChanged(holder(1), androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_DRAG);
        // Moving B from 1 to 0 and dropping it makes it top-level, giving B A Q*.
        callback.onMove(TDLEditor.recyclerView, holder(1), holder(0));
        callback.clearView(TDLEditor.recyclerView, holder(0));
        idle();
        assertEquals("B A Q*", names());
        // Checked Q becomes A's only subtask; then B is picked up and dropped in place.
        TodoListJobsTest.swipe(editor, 2, far);
        TodoListJobsTest.idleUntil(() -> TDLEditor.cards.get(2).isSubtask);
        // B is picked up and dropped with no move, and A's group must keep Q as its subtask.
        callback.onSelectedChanged(holder(0), androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_DRAG);
        callback.clearView(TDLEditor.recyclerView, holder(0));
        idle();
        assertEquals("B A -Q*", names());
    }

    @Test
    public void swipeAfterASubtaskDragKeepsTheSubtask() {
        ActivityController<MainActivity> main = jobs.startMain();
        TDLEditor editor = jobs.newList(main, "Mix", 0, "A", "B", "C");
        float far = jobs.app.getResources().getDisplayMetrics().density * 80;
        TodoDragSwipeCallback callback = (TodoDragSwipeCallback) editor.touchCallback;
        // C becomes B's subtask first.
        TodoListJobsTest.swipe(editor, 2, far);
        TodoListJobsTest.idleUntil(() -> TDLEditor.cards.get(2).isSubtask);
        // Subtask C is picked up and dropped in place; a left swipe on A adds its subtask X.
        callback.onSelectedChanged(holder(2), androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_DRAG);
        callback.clearView(TDLEditor.recyclerView, holder(2));
        // A left swipe on A inserts a new subtask at 1, which is named X.
        TodoListJobsTest.swipe(editor, 0, -far);
        holder(1).contentText.setText("X");
        // A short swipe of X ends with nothing done.
        callback.onSelectedChanged(holder(1), androidx.recyclerview.widget.ItemTouchHelper.ACTION_STATE_SWIPE);
        callback.clearView(TDLEditor.recyclerView, holder(1));
        idle();
        assertEquals("A -X B -C", names());
    }

    @Test
    public void tabCreatedAfterADeleteShowsTheEmptyHint() {
        // A save with delete clears the flag; the tab's next view then has no lists to show.
        TodoFragment.skipEmptyCheck = false;
        jobs.startMain();
        // The list's parent is the tab's root view, which holds the empty hint.
        View tab = (View) TodoFragment.recyclerView.getParent();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyState).getVisibility());
    }

    @Test
    @Config(qualifiers = "h100dp")
    public void tutorialWithNoItemFullyInViewLeavesNoMask() {
        ActivityController<MainActivity> main = jobs.startMain();
        jobs.saveAndReturn(main, jobs.newList(main, "Pets", 0, "Feed"));
        TDLEditor editor = jobs.openFromTab(main, 0);
        // Waits for the editor's tutorial retries to run down to 0. With no item to point at, the
        // mask must stay hidden.
        TodoListJobsTest.idleUntil(() -> editor.tutorialRetries == 0);
        assertEquals(View.GONE, editor.findViewById(R.id.mask).getVisibility());
    }
}
