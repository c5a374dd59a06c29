package com.gd.aiwnext.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import app.alarm.list.TdlAdapter;
import app.alarms.TodoFragment;
import com.gd.aiwnext.deal.Pro.ActivityPremium;

/** Runs each job of the to-do lists from its start, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class TodoListJobsTest {

    /**
     * Application context, set before each test by setUp.
     */
    Context app;
    /**
     * Controller of the most recent editor, so a test can recreate or reach it later.
     */
    ActivityController<TDLEditor> editorController;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These statics outlive any one activity. Without clearing, cards, pending cancels, focus
        // and tab items from an earlier test would carry over.
        TDLEditor.cards.clear();
        TDLEditor.pendingCancelIds.clear();
        TDLEditor.focusIndex = 0;
        TodoFragment.items.clear();
        TodoFragment.skipEmptyCheck = true;
    }

    static void idle() {
        // Runs whatever the main looper has due now. Tests call it after each tap so posted work
        // lands before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app's short waits run on coroutine timers: idle the main looper until they land. */
    static void idleUntil(BooleanSupplier done) {
        // At most 250 rounds of 20 ms real sleep, about 5 seconds, stopping as soon as the
        // condition holds.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        // A condition still false after the last idle fails the test here instead of letting it
        // run on.
        assertTrue(done.getAsBoolean());
    }

    /** Android reports the app's task: the editor sits above MainActivity. */
    void taskOfTwo() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A task of two activities with the editor on top. It is installed before each back press
        // or delete that finishes the editor.
        task.numActivities = 2;
        task.topActivity = new ComponentName(app, TDLEditor.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    static void layout(RecyclerView list) {
        // Exact 1080 px width and unspecified height, so every row gets measured and laid out.
        // Without this, holders for freshly added rows may not exist and the lookup returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
    }

    static TdlAdapter.TdlViewHolder holder(int position) {
        // Lays the list out again on every call, so rows added since the last call are found.
        layout(TDLEditor.recyclerView);
        return (TdlAdapter.TdlViewHolder) TDLEditor.recyclerView.findViewHolderForAdapterPosition(position);
    }

    ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("EXTRA_INITIAL_PAGE", 2)).setup();
        idle();
        return main;
    }

    TDLEditor startEditor(ActivityController<MainActivity> main, Intent intent) {
        // Fails early if the tap started anything other than the editor, such as the premium
        // screen.
        assertEquals(TDLEditor.class.getName(), intent.getComponent().getClassName());
        // Main is paused as it would be under a new activity; saveAndReturn resumes it.
        main.pause();
        editorController = Robolectric.buildActivity(TDLEditor.class, intent).setup();
        idle();
        return editorController.get();
    }

    /** To-do tab add button -> editor: name, items by the FAB, typed; the first texts checked. */
    TDLEditor newList(ActivityController<MainActivity> main, String name, int checked, String... texts) {
        MainActivity.addButton.performClick();
        TDLEditor editor = startEditor(main, shadowOf(main.get()).getNextStartedActivity());
        editor.nameText.setText(name);
        for (String text : texts) {
            // Each FAB tap appends a card, so the newest one is at the last position and gets the
            // text.
            editor.fabView.performClick();
            idle();
            holder(TDLEditor.cards.size() - 1).contentText.setText(text);
        }
        for (int i = 0; i < checked; i++) {
            // Always position 0, because a checked item moves to the end and the next unchecked
            // one rises to the top. With Milk, Bread and one check, Milk is checked and the list
            // reads Bread Milk*.
            holder(0).doneCheckBox.performClick();
            idle();
        }
        return editor;
    }

    void saveAndReturn(ActivityController<MainActivity> main, TDLEditor editor) {
        taskOfTwo();
        editor.onBackPressed();
        // The back press saves and must finish the editor; an editor still open means the save
        // path was not taken.
        assertTrue(editor.isFinishing());
        // Resuming main is what lets the tab show the saved list, as the callers then assert.
        main.resume();
        idle();
    }

    TDLEditor openFromTab(ActivityController<MainActivity> main, int position) {
        layout(TodoFragment.recyclerView);
        // The tap has to land on the row's tdlView child to open the editor.
        TodoFragment.recyclerView.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tdlView).performClick();
        return startEditor(main, shadowOf(main.get()).getNextStartedActivity());
    }

    /** A saved list opens with a one-time tutorial 200 ms later; its OK must go before other taps. */
    static void passTutorial(TDLEditor editor) {
        // Up to 150 rounds of 20 ms, about 3 seconds. Unlike idleUntil, a tutorial that never
        // shows is not a failure, since each stage appears only once.
        for (int i = 0; i < 150 && editor.findViewById(R.id.mask).getVisibility() != View.VISIBLE; i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        idle();
        // The tutorial is the latest popup window; its OK is tapped only if the mask came up.
        if (editor.findViewById(R.id.mask).getVisibility() == View.VISIBLE)
            click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                    .getContentView().findViewById(R.id.tutorialOk));
    }

    String tabProgress(int position) {
        layout(TodoFragment.recyclerView);
        TextView progress = TodoFragment.recyclerView.findViewHolderForAdapterPosition(position)
                .itemView.findViewById(R.id.tasksCompleted);
        return progress.getText().toString();
    }

    static int rows(Context app, String db, String table, String where, String... args) {
        // Opens the app's database file by name and counts the rows matching the clause. Booleans
        // are compared as the strings "true" and "false", as the asserts expect them stored.
        SQLiteDatabase d = app.openOrCreateDatabase(db, Context.MODE_PRIVATE, null);
        // Only the cursor is closed by the try block.
        try (Cursor c = d.query(table, null, where, args, null, null, null)) {
            return c.getCount();
        }
    }

    static void click(View view) {
        // Idles after every tap so any work the tap posted has run before the next step.
        view.performClick();
        idle();
    }

    @Test
    public void createList() {
        ActivityController<MainActivity> main = startMain();
        // Milk is checked and Bread is not, so one of two items is done. The row's progress starts
        // with 50%, and count stores 2.
        TDLEditor editor = newList(main, "Groceries", 1, "Milk", "Bread");
        saveAndReturn(main, editor);

        assertEquals(1, TodoFragment.items.size());
        assertEquals("Groceries", TodoFragment.items.get(0).name);
        // Only the start is compared, since the tab text goes on past the percentage; the first
        // argument is the message shown on failure.
        assertTrue(tabProgress(0), tabProgress(0).startsWith("50%"));

        // Items are tied to their list by this id in external_index.
        int id = TodoFragment.items.get(0).recordId;
        assertEquals(1, rows(app, "TDLODB", "TDLO", "name = ? and count = ?", "Groceries", "2"));
        assertEquals(1, rows(app, "TDLIDB", "TDLI", "external_index = ? and note = ? and checked = ?",
                String.valueOf(id), "Bread", "false"));
        assertEquals(1, rows(app, "TDLIDB", "TDLI", "external_index = ? and note = ? and checked = ?",
                String.valueOf(id), "Milk", "true"));
    }

    @Test
    public void editAndDeleteList() {
        ActivityController<MainActivity> main = startMain();
        saveAndReturn(main, newList(main, "Trip", 0, "Tickets", "Bags"));
        saveAndReturn(main, newList(main, "Work", 0, "Mail"));
        // The newest list sits at position 0, so Trip moved to 1.
        assertEquals("Work", TodoFragment.items.get(0).name);

        // Tap a list: its items show; a new name and a checked item are saved.
        TDLEditor editor = openFromTab(main, 1);
        // The first open of a saved list brings up the tutorial, which must be dismissed before
        // other taps.
        passTutorial(editor);
        assertEquals("Trip", editor.nameText.getText().toString());
        assertEquals("Tickets", holder(0).contentText.getText().toString());
        assertEquals("Bags", holder(1).contentText.getText().toString());
        editor.nameText.setText("Holiday");
        // Checking Tickets makes one of two done, so the tab reads 50% after the save.
        holder(0).doneCheckBox.performClick();
        idle();
        saveAndReturn(main, editor);
        assertEquals("Holiday", TodoFragment.items.get(1).name);
        assertTrue(tabProgress(1).startsWith("50%"));
        assertEquals(1, rows(app, "TDLODB", "TDLO", "name = ?", "Holiday"));

        // The options menu deletes: the tab drops the list behind the undo bar; the bar commits.
        editor = openFromTab(main, 1);
        passTutorial(editor);
        // Read before the delete, since the rows for this id are checked after the editor is gone.
        int tripId = TDLEditor.externalIndex;
        click(editor.optionsTodo);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The delete finishes the editor just as back does, so the task must be set up again.
        taskOfTwo();
        click(menu.getContentView().findViewById(R.id.menuDelete));
        assertTrue(editor.isFinishing());
        main.resume();
        idle();
        // Of two lists, one is left: the deleted list is hidden while the undo bar shows.
        assertEquals(1, TodoFragment.items.size());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.snackText).getVisibility());
        // Dismissing the bar commits the delete; only then are the list row and its item rows
        // gone.
        main.get().undoManager.dismiss();
        assertEquals(0, rows(app, "TDLODB", "TDLO", "index_ext = ?", String.valueOf(tripId)));
        assertEquals(0, rows(app, "TDLIDB", "TDLI", "external_index = ?", String.valueOf(tripId)));

        // Delete from the tab's row menu, then undo: the list comes back and stays stored.
        layout(TodoFragment.recyclerView);
        // Row 0 is now Work, and its popup menu offers the same delete.
        click(TodoFragment.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.popuptdl));
        click(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menuDelete));
        // The tab drops the row at once. Undo must then restore both the tab entry and the stored
        // row.
        assertEquals(0, TodoFragment.items.size());
        click(main.get().findViewById(R.id.undoBtn));
        assertEquals(1, TodoFragment.items.size());
        assertEquals("Work", TodoFragment.items.get(0).name);
        assertEquals(1, rows(app, "TDLODB", "TDLO", "name = ?", "Work"));
    }

    /** Swipes as ItemTouchHelper reports them: the drawn offset, the finger lifting, the release. */
    static void swipe(TDLEditor editor, int position, float dx) {
        // Calls the callback's hooks in the order ItemTouchHelper would, instead of dispatching a
        // whole gesture: onChildDraw with the offset while active, then an ACTION_UP on the list,
        // then convertToAbsoluteDirection.
        TodoDragSwipeCallback callback = (TodoDragSwipeCallback) editor.touchCallback;
        RecyclerView.ViewHolder holder = holder(position);
        callback.onChildDraw(new android.graphics.Canvas(), TDLEditor.recyclerView, holder, dx, 0,
                ItemTouchHelper.ACTION_STATE_SWIPE, true);
        long now = SystemClock.uptimeMillis();
        TDLEditor.recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // RIGHT is passed for both directions, so left and right swipes differ only by the sign of
        // the dx drawn before.
        callback.convertToAbsoluteDirection(ItemTouchHelper.RIGHT, 0);
        // The drawn offset is cleared so the row starts at rest for the next layout.
        holder.itemView.setTranslationX(0);
        idle();
    }

    static String names() {
        StringBuilder s = new StringBuilder();
        // Encodes each card as its name, with a leading "-" for a subtask and a trailing "*" when
        // checked, separated by spaces, as in Shop Clean* -Kitchen* -Bath*.
        for (com.gd.aiwnext.deal.Cards.TDLInnerCard card : TDLEditor.cards)
            s.append(card.isSubtask ? "-" : "").append(card.name).append(card.checked ? "*" : "").append(' ');
        return s.toString().trim();
    }

    @Test
    public void subtasksAndOrder() {
        ActivityController<MainActivity> main = startMain();
        TDLEditor editor = newList(main, "House", 0, "Clean", "Kitchen", "Shop");
        // 80 dp in pixels, for example 80 px at density 1; the swipes below use this full offset.
        float far = app.getResources().getDisplayMetrics().density * 80;

        // Right swipe: Kitchen becomes a subtask of Clean (after the 300ms animation).
        swipe(editor, 1, far);
        // The subtask change lands only after the animation, so the test waits for it.
        idleUntil(() -> TDLEditor.cards.get(1).isSubtask);
        assertEquals(TDLEditor.cards.get(0).itemId, TDLEditor.cards.get(1).parentId);
        // Left swipe on Kitchen: a new subtask of the same parent right below it.
        swipe(editor, 1, -far);
        // The left swipe inserted an empty subtask at position 2, which is named Bath here.
        holder(2).contentText.setText("Bath");
        assertEquals("Clean -Kitchen -Bath Shop", names());

        // Drag Clean below Shop: its subtasks travel with it.
        TodoDragSwipeCallback callback = (TodoDragSwipeCallback) editor.touchCallback;
        // Picking Clean up folds its subtasks away for the drag, so only two cards remain.
        callback.onSelectedChanged(holder(0), ItemTouchHelper.ACTION_STATE_DRAG);
        assertEquals("Clean Shop", names());
        // Moves Clean from 0 to 1. The drop in clearView unfolds the group again after Shop.
        callback.onMove(TDLEditor.recyclerView, holder(0), holder(1));
        callback.clearView(TDLEditor.recyclerView, holder(1));
        idle();
        assertEquals("Shop Clean -Kitchen -Bath", names());

        // Checking both subtasks checks the group and moves it to the end, after Shop.
        holder(2).doneCheckBox.performClick();
        idleUntil(() -> !TDLEditor.adapter.animating);
        holder(2).doneCheckBox.performClick();
        // With both subtasks checked, the parent at position 1 becomes checked too.
        idleUntil(() -> TDLEditor.cards.get(1).checked);
        assertEquals("Shop Clean* -Kitchen* -Bath*", names());
        // Unchecking the parent brings the group back and unchecks its subtasks.
        holder(1).doneCheckBox.performClick();
        idle();
        assertEquals("Shop Clean -Kitchen -Bath", names());

        // Saved subtasks point at their parent's stored internal index.
        saveAndReturn(main, editor);
        int id = TodoFragment.items.get(0).recordId;
        // Clean is at index 1 in Shop Clean -Kitchen -Bath, so both its subtasks store parent_task
        // 1.
        assertEquals(2, rows(app, "TDLIDB", "TDLI",
                "external_index = ? and is_subtask = ? and parent_task = ?", String.valueOf(id), "true", "1"));
    }

    @Test
    public void tutorialsShowOnceEach() {
        ActivityController<MainActivity> main = startMain();
        saveAndReturn(main, newList(main, "Pets", 0, "Feed", "Walk"));

        TDLEditor editor = openFromTab(main, 0);
        // The first open shows the first stage of the tutorial.
        idleUntil(() -> editor.findViewById(R.id.mask).getVisibility() == View.VISIBLE);
        PopupWindow tutorial = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(app.getString(R.string.SwipeTutorial),
                ((TextView) tutorial.getContentView().findViewById(R.id.swipeText)).getText().toString());
        // OK must hide the mask, and the next open then shows the second stage instead.
        click(tutorial.getContentView().findViewById(R.id.tutorialOk));
        assertEquals(View.GONE, editor.findViewById(R.id.mask).getVisibility());
        saveAndReturn(main, editor);

        TDLEditor second = openFromTab(main, 0);
        idleUntil(() -> second.findViewById(R.id.mask).getVisibility() == View.VISIBLE);
        PopupWindow stage2 = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The second open shows the subtask swipe tutorial.
        assertEquals(app.getString(R.string.SwipeSubtoTaskTutorial),
                ((TextView) stage2.getContentView().findViewById(R.id.swipeText)).getText().toString());
        click(stage2.getContentView().findViewById(R.id.tutorialOk));
        saveAndReturn(main, second);

        TDLEditor third = openFromTab(main, 0);
        // The condition is already true, so this only idles once before the mask is checked.
        idleUntil(() -> true);
        assertEquals(View.GONE, third.findViewById(R.id.mask).getVisibility());
    }

    @Test
    public void suggestionFillsItem() {
        ActivityController<MainActivity> main = startMain();
        TDLEditor editor = newList(main, "Shop", 1, "Milk", "Tea");
        // Milk was checked, so it moved after Tea.
        assertEquals("Tea Milk*", names());
        // The new item enters at position 1, ahead of the checked Milk.
        editor.fabView.performClick();
        idle();
        TdlAdapter.TdlViewHolder typing = holder(1);
        typing.contentText.requestFocus();
        typing.contentText.setText("mi");
        // Advances the main looper clock by 100 ms so the delayed suggestion lookup runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        PopupWindow popup = TDLEditor.adapter.popup;
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        TextView first = popup.getContentView().findViewById(R.id.prediction1text);
        // The lowercase "mi" is offered Milk, the checked item's name.
        assertEquals("Milk", first.getText().toString());

        click(popup.getContentView().findViewById(R.id.prediction1));
        // Picking the suggestion leaves two cards, with Milk unchecked, rather than a second Milk
        // beside the checked one.
        assertEquals("Tea Milk", names());
        assertFalse(popup.isShowing());
    }

    @Test
    public void itemReminderFiresAndClears() {
        ActivityController<MainActivity> main = startMain();
        TDLEditor editor = newList(main, "Calls", 0, "Call mum");

        click(holder(0).addAlarmButton);
        Calendar when = Calendar.getInstance();
        when.add(Calendar.DAY_OF_MONTH, 2);
        // The date-time dialog's root is kept, since the date and time pickers it opens become the
        // latest dialogs in turn.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.OkDateTime).getRootView();
        click(dialog.findViewById(R.id.DateTDLEditText));
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Two days ahead, so the reminder lies in the future.
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        click(dialog.findViewById(R.id.TimeTDLEditText));
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        click(time.getButton(DialogInterface.BUTTON_POSITIVE));
        click(dialog.findViewById(R.id.OkDateTime));
        assertTrue(TDLEditor.cards.get(0).hasAlarm);
        // Hour and minute are stored as plain numbers joined by a colon.
        assertEquals("9:30", TDLEditor.cards.get(0).time);
        saveAndReturn(main, editor);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = null;
        // Only an alarm whose saved intent targets TDLReceiver counts. If several match, the last
        // one wins; if none matches, alarm stays null.
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm a : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = shadowOf(a.operation).getSavedIntent();
            if (fired.getComponent() != null && fired.getComponent().getClassName().equals(
                    com.gd.aiwnext.deal.Receivers.TDLReceiver.class.getName())) alarm = a;
        }
        // The expected trigger is the picked day at 9:30:00. The milliseconds of when are left as
        // they were, so both sides are compared in whole seconds.
        when.set(Calendar.HOUR_OF_DAY, 9);
        when.set(Calendar.MINUTE, 30);
        when.set(Calendar.SECOND, 0);
        assertEquals(when.getTimeInMillis() / 1000, alarm.triggerAtTime / 1000);
        try {
            // Fires the PendingIntent as the alarm manager would at the trigger time.
            alarm.operation.send();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        idle();

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Firing posts exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        int id = TodoFragment.items.get(0).recordId;
        // After firing, no item of the list still has has_alarm "true".
        assertEquals(0, rows(app, "TDLIDB", "TDLI", "external_index = ? and has_alarm = ?", String.valueOf(id), "true"));

        // The notification's tap intent must open the same list in the editor.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        main.pause();
        TDLEditor opened = Robolectric.buildActivity(TDLEditor.class, open).setup().get();
        idle();
        assertEquals("Calls", opened.nameText.getText().toString());
        assertEquals("Call mum", TDLEditor.cards.get(0).name);
        // The fired reminder is gone from the card: the time is empty and the add button is back.
        assertEquals("", TDLEditor.cards.get(0).time);
        assertEquals(View.VISIBLE, holder(0).addAlarmButton.getVisibility());
    }

    @Test
    public void freeLimitOpensPremium() {
        ActivityController<MainActivity> main = startMain();
        MainActivity.addButton.performClick();
        TDLEditor editor = startEditor(main, shadowOf(main.get()).getNextStartedActivity());
        // Thirty FAB taps fill the free list without any other activity starting.
        for (int i = 0; i < 30; i++) {
            editor.fabView.performClick();
        }
        idle();
        assertEquals(30, TDLEditor.cards.size());
        assertNull(shadowOf(editor).getNextStartedActivity());
        // The 31st tap adds nothing and opens the premium screen instead.
        editor.fabView.performClick();
        assertEquals(30, TDLEditor.cards.size());
        assertEquals(ActivityPremium.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // A subtask's reminder is premium too.
        swipe(editor, 1, app.getResources().getDisplayMetrics().density * 80);
        idleUntil(() -> TDLEditor.cards.get(1).isSubtask);
        click(holder(1).addAlarmButton);
        assertEquals(ActivityPremium.class.getName(),
                shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

        // Once the store reports a purchase, both go through.
        try {
            // Fakes a successful purchase through the billing library: response OK plus one
            // acknowledged Purchase with purchaseState 0 for the annual product. The Purchase
            // constructor can throw JSONException, which is why it is caught.
            App.instance.billingManager.onPurchasesUpdated(
                    com.android.billingclient.api.BillingResult.newBuilder()
                            .setResponseCode(com.android.billingclient.api.BillingClient.BillingResponseCode.OK).build(),
                    Collections.singletonList(new com.android.billingclient.api.Purchase(
                            "{\"orderId\":\"GPA.1\",\"packageName\":\"com.gd.aiwnext.deal\",\"productId\":"
                                    + "\"com.gd.aiwnext.deal.annual\",\"purchaseTime\":1,\"purchaseState\":0,"
                                    + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature")));
        } catch (org.json.JSONException e) {
            throw new RuntimeException(e);
        }
        editor.fabView.performClick();
        idle();
        // 31 cards, one past the free 30.
        assertEquals(31, TDLEditor.cards.size());
        click(holder(1).addAlarmButton);
        assertNull(shadowOf(editor).getNextStartedActivity());
        // The reminder dialog opens instead of premium, as a fragment with tag "tag".
        assertNotNull(editor.getFragmentManager().findFragmentByTag("tag"));
    }
}
