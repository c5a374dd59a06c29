/*
 * Binds to-do list records into RecyclerView rows that show a title, a completion percentage and a
 * progress bar, and gives each row a popup menu to edit or delete. Deletion has two phases:
 * removeItem cancels the list's reminders and drops the row from the shared static items list at
 * once, then hands an undo action to the activity's snackbar manager. That action later either
 * calls deleteFromDatabase to erase rows in both databases and queue a sync, or restoreItem to put
 * the row back and reschedule alarms. selectedPosition carries the removed index from removeItem
 * to restoreItem.
 */
package app.alarm.list;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gd.aiwnext.deal.Cards.TDLInnerCard;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.Support.Managers.UndoSnackbarManager;
import com.gd.aiwnext.deal.TDLEditor;

import app.alarm.NotificationUtils;
import app.alarm.TodoReminderKt;
import app.alarms.BaseAppActivity;
import app.alarms.TodoFragment;
import app.model.TodoListRecord;

import java.util.List;

import kotlin.Unit;

public class TodoAdapter extends RecyclerView.Adapter {
    /**
     * Static, so every adapter instance shares one list and each constructor call replaces it; the
     * row count, removal and undo all work on this same list.
     */
    public static List<TodoListRecord> items;
    /**
     * Index of the last removed row, written by removeItem and read by restoreItem to reinsert the
     * record; each new removal overwrites it.
     */
    public int selectedPosition;
    /**
     * Opened and closed inside deleteFromDatabase for each delete, so between calls they refer to
     * closed handles.
     */
    public SQLiteDatabase todoDb, innerDb;
    public TodoFragment owner;
    public AppCompatActivity activity;

    public TodoAdapter(List<TodoListRecord> items, AppCompatActivity activity, TodoFragment owner) {
        TodoAdapter.items = items;
        this.activity = activity;
        this.owner = owner;
    }

    /**
     * Static accessor that the view holder's click lambda uses to reach the owning adapter's
     * activity.
     */
    public static AppCompatActivity getActivity(TodoAdapter adapter) {
        return adapter.activity;
    }

    /**
     * The activity must be both a BaseAppActivity and a MainActivity, since both casts here are
     * unchecked and would throw ClassCastException otherwise.
     */
    public void removeItem(int position) {
        this.selectedPosition = position;
        TodoListRecord record = items.get(this.selectedPosition);
        int tdlId = record.recordId;
        List<TDLInnerCard> cards = ((BaseAppActivity) this.activity).database.loadInnerCards();
        // Cancels the reminder of every inner card whose elementId equals this list's recordId, so
        // alarms stop even before the delete is committed.
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).elementId == tdlId) {
                TodoReminderKt.cancel(this.activity, cards.get(i).pendingId, true);
            }
        }
        // Only the in-memory row goes now; the database rows stay until the undo action commits,
        // so undo just reinserts the record and reschedules its alarms. The action is keyed by
        // recordId: commit runs deleteFromDatabase, undo runs restoreItem.
        items.remove(this.selectedPosition);
        this.notifyItemRemoved(this.selectedPosition);
        this.owner.updateEmptyState();
        ((MainActivity) this.activity).undoManager.show(new UndoSnackbarManager.UndoAction(
                record.recordId,
                3,
                () -> this.deleteFromDatabase(record),
                () -> this.restoreItem(record)));
    }

    /**
     * Permanent delete: removes the list row from TDLO by index_ext and its inner cards from TDLI
     * by external_index, each database opened and closed here. Returns null as the Unit value the
     * undo lambda yields.
     */
    public Unit deleteFromDatabase(TodoListRecord record) {
        this.todoDb = this.activity.openOrCreateDatabase("TDLODB", Context.MODE_PRIVATE, null);
        this.todoDb.delete("TDLO", "index_ext = ?", new String[]{String.valueOf(record.recordId)});
        this.todoDb.close();
        this.innerDb = this.activity.openOrCreateDatabase("TDLIDB", Context.MODE_PRIVATE, null);
        this.innerDb.delete("TDLI", "external_index = ?", new String[]{String.valueOf(record.recordId)});
        this.innerDb.close();
        // Both tables are queued for sync only after their local rows have been deleted.
        this.owner.getDataSync().queueTodosSync();
        this.owner.getDataSync().queueInnerTodosSync();
        return null;
    }

    public Unit restoreItem(TodoListRecord record) {
        // Reinserts at whatever selectedPosition holds when undo fires, the index removeItem last
        // set.
        items.add(this.selectedPosition, record);
        this.notifyItemInserted(this.selectedPosition);
        // Scrolls through the fragment's static recyclerView so the restored row is visible.
        TodoFragment.recyclerView.getLayoutManager().scrollToPosition(this.selectedPosition);
        this.owner.updateEmptyState();

        int tdlId = record.recordId;
        // position equals the restored index, so items.get(position).name below is this record's
        // own name.
        int position = this.selectedPosition;

        List<TDLInnerCard> cards = ((BaseAppActivity) this.activity).database.loadInnerCards();
        for (int i = 0; i < cards.size(); i++) {
            // Only cards that have an alarm and belong to this list are rescheduled, reversing the
            // cancel in removeItem; & evaluates both conditions.
            if (cards.get(i).hasAlarm & cards.get(i).elementId == tdlId) {
                TodoReminderKt.schedule(this.activity, TodoReminderKt.buildTodoContent(cards.get(i), items.get(position).name));
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final TodoViewHolder hold = (TodoViewHolder) holder;
        TodoListRecord currentItem = items.get(position);
        hold.titleView.setText(currentItem.name);
        // An empty or whitespace-only name shows the placeholder string instead.
        if (currentItem.name.trim().length() == 0) {
            hold.titleView.setText(this.activity.getResources().getString(R.string.TodoPlaceholder));
        }
        // Stored on the holder so the row click and menu handlers act on the record bound now, not
        // the one bound when the holder was created.
        hold.externalIndex = currentItem.recordId;
        // Lists with no inner items hide the bottom view.
        if (currentItem.itemCount == 0) {
            hold.bottomView.setVisibility(View.GONE);
        } else {
            hold.bottomView.setVisibility(View.VISIBLE);
        }
        Resources resources;
        // Drawable by completion: none checked gives zero, all checked complete, more than half
        // checked high, otherwise low. Example: 4 items with 3 checked gives 4/3 ≈ 1.33 < 2, so
        // high; with 2 checked the ratio is exactly 2, so low.
        if (currentItem.checkedCount == 0) {
            resources = this.activity.getResources();
            hold.progressBar.setProgressDrawable(resources.getDrawable(R.drawable.tdl_progress_zero));
        } else if (currentItem.checkedCount == currentItem.itemCount) {
            resources = this.activity.getResources();
            hold.progressBar.setProgressDrawable(resources.getDrawable(R.drawable.tdl_progress_complete));
        } else if ((float) currentItem.itemCount / (float) currentItem.checkedCount < 2) {
            resources = this.activity.getResources();
            hold.progressBar.setProgressDrawable(resources.getDrawable(R.drawable.tdl_progress_high));
        } else {
            resources = this.activity.getResources();
            hold.progressBar.setProgressDrawable(resources.getDrawable(R.drawable.tdl_progress_low));
        }
        // Percent is checked / (items/100), rounded: 3 of 4 gives 3 / 0.04 = 75. With no items the
        // float division is 0/0 = NaN, which Math.round turns into 0.
        int percent = Math.round(currentItem.checkedCount / (((float) currentItem.itemCount) / 100));
        hold.completedText.setText(percent + "% " + this.activity.getResources().getString(R.string.TasksCompleted));
        // Minimum fill of items/4.25*100, about 23.5% of the max set below. With 4 items the max
        // is 400 and the floor is 94, so 0 checked shows 94 while 1 checked shows 100.
        int progress = (int) (currentItem.itemCount / 4.25f * 100);
        hold.progressBar.setMax(currentItem.itemCount * 100);
        if (((float) currentItem.checkedCount * 100) > progress) {
            hold.progressBar.setProgress(currentItem.checkedCount * 100);
        } else {
            hold.progressBar.setProgress(progress);
        }
        // Tapping the row opens TDLEditor in edit mode for the holder's externalIndex, read at tap
        // time; openEditor sends the same extras.
        hold.rowView.setOnClickListener(v -> {
            Intent intent;
            intent = new Intent(v.getContext(), TDLEditor.class);
            intent.putExtra("Edit", true);
            intent.putExtra("External_index", hold.externalIndex);
            v.getContext().startActivity(intent);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TodoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tdl_item, parent, false));
    }

    /**
     * Holds one row's views and bound record id; the menu button opens a popup whose edit and
     * delete entries call back into openEditor and onMenuDeleteClicked.
     */
    public class TodoViewHolder extends RecyclerView.ViewHolder {
        public int externalIndex;

        public View rowView, bottomView;

        public TextView titleView, completedText;

        public ImageView menuButton;

        public ProgressBar progressBar;

        public TodoViewHolder(View row) {
            super(row);
            this.titleView = (TextView) row.findViewById(R.id.NameData);
            this.rowView = row.findViewById(R.id.tdlView);
            this.bottomView = row.findViewById(R.id.tdlBottom);
            View view = row.findViewById(R.id.popuptdl);
            View finalView_row = view;
            this.menuButton = (ImageView) view;
            finalView_row.setOnClickListener(finalView_row1 -> {
                int[] location = new int[2];
                // Screen position of the menu button, used both for the fits-on-screen test and
                // for the popup coordinates.
                finalView_row.getLocationOnScreen(location);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Real metrics are not reduced by system decorations, so heightPixels is the full
                // display height.
                getActivity(TodoAdapter.this).getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                // open below the button when the popup fits on screen, otherwise above it
                boolean drop_down = NotificationUtils.dpToPx(getActivity(TodoAdapter.this), 93) * 1.5f + location[1] < displayMetrics.heightPixels;
                View dropDownLayout = getActivity(TodoAdapter.this).getLayoutInflater().inflate(drop_down ? R.layout.dropdown_bottom : R.layout.dropdown_top, null);
                // Popup is 138 by 93 dp, matching the 93 dp height used in the fit test; the final
                // argument makes it focusable.
                PopupWindow popup = new PopupWindow(
                        dropDownLayout,
                        (int) NotificationUtils.dpToPx(getActivity(TodoAdapter.this), 138),
                        (int) NotificationUtils.dpToPx(getActivity(TodoAdapter.this), 93),
                        true);
                popup.setAnimationStyle(android.R.style.Animation_Dialog);
                popup.setBackgroundDrawable(new BitmapDrawable());
                // Left edge is the button centre minus 118.5 dp. Below the button, the top is the
                // button's bottom minus 8 dp; above it, the top is the button's top minus its
                // height minus 50 dp.
                final float x = location[0] + finalView_row.getWidth() / 2.f - NotificationUtils.dpToPx(getActivity(TodoAdapter.this), 118.5f);
                if (drop_down) {
                    popup.showAtLocation(dropDownLayout, Gravity.NO_GRAVITY, (int) x, (int) (location[1] + finalView_row.getHeight() - NotificationUtils.dpToPx(getActivity(TodoAdapter.this), 8)));
                } else {
                    popup.showAtLocation(dropDownLayout, Gravity.NO_GRAVITY, (int) x, (int) (location[1] - finalView_row.getHeight() - NotificationUtils.dpToPx(getActivity(TodoAdapter.this), 50)));
                }
                // New listeners are made for each popup, so each one dismisses the popup it
                // belongs to.
                dropDownLayout.findViewById(R.id.menuEdit).setOnClickListener(new EditMenuListener(TodoViewHolder.this,popup));
                dropDownLayout.findViewById(R.id.menuDelete).setOnClickListener(new DeleteMenuListener(TodoViewHolder.this,popup));
            });
            this.progressBar = (ProgressBar) row.findViewById(R.id.tasksProgress);
            this.completedText = row.findViewById(R.id.tasksCompleted);
        }

        /**
         * Starts TDLEditor from the adapter's activity in edit mode for externalIndex.
         */
        public final void openEditor() {
            Intent intent = new Intent(TodoAdapter.this.activity, TDLEditor.class);
            intent.putExtra("Edit", true);
            intent.putExtra("External_index", this.externalIndex);
            TodoAdapter.this.activity.startActivity(intent);
        }

        /**
         * Closes the popup first, then removes the row at this holder's current adapter position,
         * which can differ from its bind-time position after earlier removals.
         */
        final void onMenuDeleteClicked(PopupWindow popup) {
            popup.dismiss();
            (TodoAdapter.this).removeItem(this.getAdapterPosition());
        }
    }
}
