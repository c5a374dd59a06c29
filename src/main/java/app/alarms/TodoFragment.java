/*
 * Shows the stored to-do lists in a RecyclerView and lets the user reorder them by drag, keeping
 * the static items list, its adapter and the TDLO table in step. onCreateView builds the adapter
 * over items, then either seeds placeholder rows on first launch or loads and sorts items, and
 * finally sets up the empty-state view. Drags go through dragCallback, which swaps records, keeps
 * order ids tied to positions and writes both rows in swapTDLEntries. onResume takes a list
 * created or edited elsewhere, handed over through SharedPreferences flags, and patches or inserts
 * it before queuing a sync.
 */
package app.alarms;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.Support.Views.CustomLayoutManager;

import app.alarm.FlurryLogger;
import app.alarm.NotificationUtils;
import app.alarm.list.TodoAdapter;
import app.database.TdliDbHelper;
import app.database.TdloDbHelper;
import app.model.TodoListRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

public class TodoFragment extends LimitTrackingFragment {

    /**
     * Static state shared across instances. Each onCreateView reassigns recyclerView, dbHelper and
     * adapter, so the most recently built view owns them.
     */
    public static RecyclerView recyclerView;
    /**
     * When false, onCreateView sets the empty-state visibility directly without animation and then
     * sets this back to true. When true, updateEmptyState animates it instead.
     */
    public static boolean skipEmptyCheck = true;
    /**
     * Backing list the adapter displays. This class only clears and refills it in place, so the
     * adapter built in onCreateView keeps seeing the current contents.
     */
    public static List<TodoListRecord> items = new ArrayList<>();
    public static TdloDbHelper dbHelper;
    public static SQLiteDatabase db;
    public static TodoAdapter adapter;
    public View rootView;
    /**
     * Next record id, read from the TDLIndex preference in onResume. A new list takes it as both
     * index_ext and order_id.
     */
    public int tdlIndex;
    /**
     * Saved as SentBoolNotes whenever the fragment is hidden or paused.
     */
    public boolean sentNotes = false;
    /**
     * Drag flags cover all four directions and the swipe flags are 0, so rows can be dragged but
     * never swiped away.
     */
    public ItemTouchHelper.SimpleCallback dragCallback = new ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
        @Override
        public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
            // Order ids are read before the swap so they can be put back on the positions rather
            // than follow the records.
            int startOrderId = items.get(viewHolder.getAdapterPosition()).orderIndex;
            int endOrderId = items.get(target.getAdapterPosition()).orderIndex;

            Collections.swap(items, viewHolder.getAdapterPosition(), target.getAdapterPosition());

            long timeModified = System.currentTimeMillis();
            // getAdapterPosition still returns the pre-move indices until notifyItemMoved runs.
            // Example: dragging row 2 (order id 8) onto row 1 (order id 9). After the swap the
            // record now at 2 gets 8 and the one now at 1 gets 9, so descending order holds.
            int fromPosition = viewHolder.getAdapterPosition();
            int toPosition = target.getAdapterPosition();

            // The records swap places but each position keeps its order id
            items.get(fromPosition).orderIndex = startOrderId;
            items.get(fromPosition).timeModified = timeModified;
            items.get(toPosition).orderIndex = endOrderId;
            items.get(toPosition).timeModified = timeModified;

            adapter.notifyItemMoved(fromPosition, toPosition);
            // Runs on each step of a drag, so the database is written once per swap rather than
            // once on drop.
            swapTDLEntries(items.get(fromPosition), items.get(toPosition));

            // Returning true tells ItemTouchHelper the move was accepted.
            return true;
        }

        @Override
        public void onSwiped(final @NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        }


        // Called both when a row is picked up (viewHolder set) and when the drag ends (null), so
        // the undo prompt is dismissed in both cases.
        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            ((MainActivity) getActivity()).undoManager.dismiss();

            // The picked row grows to 105% over 200 ms and pull-to-refresh is turned off while it
            // is held. clearView reverses both.
            if (viewHolder != null) {
                TodoAdapter.TodoViewHolder todoHolder = (TodoAdapter.TodoViewHolder) viewHolder;
                todoHolder.rowView.clearAnimation();
                todoHolder.rowView.animate().scaleX(1.05F).scaleY(1.05F).setDuration(200L).start();

                ((MainActivity) getActivity()).refreshLayout.setEnabled(false);
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);

            TodoAdapter.TodoViewHolder todoHolder = (TodoAdapter.TodoViewHolder) viewHolder;
            // Stopping any running scale first lets the row animate back to full size from
            // wherever it is.
            todoHolder.rowView.clearAnimation();
            todoHolder.rowView.animate().scaleX(1.0F).scaleY(1.0F).setDuration(200L).start();

            ((MainActivity) getActivity()).refreshLayout.setEnabled(true);
        }

    };

    /**
     * Negating Integer.compare sorts by descending order id. For 5 and 3, compare gives a positive
     * value; once negated it is negative, so the record with 5 comes first.
     */
    public static int compareByOrderId(TodoListRecord entry, TodoListRecord other) {
        return -Integer.compare(entry.orderIndex, other.orderIndex);
    }


    /**
     * End handler for the fade-out. It stops the first child's animation and hides the group with
     * INVISIBLE, which keeps its layout space.
     */
    public static Unit hideEmptyState(ViewGroup emptyState) {

        emptyState.getChildAt(0).clearAnimation();
        emptyState.setVisibility(View.INVISIBLE);
        return null;
    }


    /**
     * End handler for the fade-in. It only stops the first child's animation, because the group
     * was already made visible before the animation started.
     */
    public static Unit clearEmptyAnimation(ViewGroup emptyState) {
        emptyState.getChildAt(0).clearAnimation();

        return null;
    }

    /**
     * Replaces the shared list with all stored lists in descending order id and rebinds the whole
     * list, since rows shown before may be gone.
     */
    public void loadItems() {
        items.clear();
        items.addAll(getDatabase().loadTodos(true));
        // Sorting after the load puts the highest order id at position 0, matching where onResume
        // inserts a new list.
        Collections.sort(items, TodoFragment::compareByOrderId);
        adapter.notifyDataSetChanged();

    }

    /**
     * Animates the empty-state group to match items. Two children fade, and the first child also
     * scales; its end listener decides whether the group ends up invisible.
     */
    public void updateEmptyState() {
        ViewGroup emptyState = rootView.findViewById(R.id.emptyState);

        // Stopping both children first lets a new call cut off a fade still running from the
        // previous one.
        emptyState.getChildAt(0).clearAnimation();
        emptyState.getChildAt(1).clearAnimation();


        // Non-empty: child 1 fades out over 500 ms, and child 0 fades over 350 ms while shrinking
        // to scale 0 over 500 ms.
        if (items.size() > 0) {

            emptyState.getChildAt(1).animate().alpha(0).setDuration(500).start();
            emptyState.getChildAt(0).animate().alpha(0).setDuration(350).start();

            // The group becomes invisible only when this 500 ms animation ends, through
            // TodoHideEmptyStateAction.
            emptyState.getChildAt(0).animate().scaleX(0).scaleY(0).setDuration(500)
                    .setListener(NotificationUtils.createAnimatorEndListener(new TodoHideEmptyStateAction(emptyState)))
                    .setInterpolator(new FastOutSlowInInterpolator()).start();

        } else if (items.size() == 0) {
            // empty
            emptyState.setVisibility(View.VISIBLE);

            // The group was made visible just above so the fade back to full alpha can be seen.
            // Child 0 grows back from the scale 0 left by a hide.
            emptyState.getChildAt(1).animate().alpha(1).setDuration(500).start();

            emptyState.getChildAt(0).animate().scaleX(1).scaleY(1).alpha(1).setDuration(500)
                    .setListener(NotificationUtils.createAnimatorEndListener(new ShowEmptyStateAction(emptyState)))
                    .setInterpolator(new FastOutSlowInInterpolator()).start();


        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new adapter wraps the same static items list each time the view is built.
        adapter = new TodoAdapter(items, (AppCompatActivity) getActivity(), this);
        rootView = inflater.inflate(R.layout.tdl_fragment, container, false);
        recyclerView = rootView.findViewById(R.id.recyclerViewTDL);
        RecyclerView.LayoutManager layoutManager = new CustomLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The drag callback's swap writes use dbHelper, which is assigned just below, before the
        // view is returned and any drag can begin.
        ItemTouchHelper helper = new ItemTouchHelper(dragCallback);
        helper.attachToRecyclerView(recyclerView);

        dbHelper = new TdloDbHelper(getActivity());

        // FirstLaunchTDL defaults to true, so a fresh install takes the seeding branch once, and
        // the flag is cleared inside that branch.
        final SharedPreferences flTDL = getContext().getSharedPreferences("FirstLaunchTDL", Context.MODE_PRIVATE);

        Boolean firstLaunchTDL = flTDL.getBoolean("FirstLaunchTDL", true);
        if (firstLaunchTDL) {
            // First launch: seed both tables with a placeholder row
            getContext().getSharedPreferences("TDLIndex", Context.MODE_PRIVATE).edit().putInt("TDLIndex", 1).apply();
            // Inserts a placeholder row with index_ext 0 into TDLO and a matching 0/0 row into
            // TDLI. Real lists start at id 1, since TDLIndex is set to 1 above.
            db = dbHelper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("index_ext", String.valueOf(0));
            cv.put("time_created", 0L);
            cv.put("time_modified", 0L);

            {
                db.insert("TDLO", null, cv);
                TdliDbHelper dbHelper1 = new TdliDbHelper(getActivity());

                SQLiteDatabase db2 = dbHelper1.getWritableDatabase();
                ContentValues cv1 = new ContentValues();
                cv1.put("external_index", String.valueOf(0));
                cv1.put("internal_index", String.valueOf(0));
                db2.insert("TDLI", null, cv1);
                flTDL.edit().putBoolean("FirstLaunchTDL", false).apply();

                getContext().getSharedPreferences("InnerCount", Context.MODE_PRIVATE).edit()
                        .putInt("InnerCount", 1).apply();
            }


            // The placeholder is not loaded: items start empty and the adapter is told so.
            items.clear();
            adapter.notifyDataSetChanged();
        } else {
            loadItems();
        }

        updateLimits();


        // Without animation: the group is GONE when there are items and VISIBLE when there are
        // none. The flag then returns to true so later builds animate.
        if (!skipEmptyCheck) {

            ViewGroup emptyState = rootView.findViewById(R.id.emptyState);
            if (items.size() > 0) {

                emptyState.setVisibility(View.GONE);

            } else if (items.size() == 0) {
                // empty
                emptyState.setVisibility(View.VISIBLE);
            }
            skipEmptyCheck = true;
        } else {

            updateEmptyState();
        }

        return rootView;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only the hide transition saves here; onPause saves the same value too.
        if (hidden) {
            SharedPreferences isSentNotes = getActivity().getSharedPreferences("IsSentNotes",
                    Context.MODE_PRIVATE);


            @SuppressLint("CommitPrefEdits") final SharedPreferences.Editor nEdit = isSentNotes.edit();

            nEdit.putBoolean("SentBoolNotes", sentNotes);

            nEdit.apply();


        }
    }

    @Override
    public void onPause() {
        SharedPreferences isSentNotes = getActivity().getSharedPreferences("IsSentNotes",
                Context.MODE_PRIVATE);

        @SuppressLint("CommitPrefEdits") final SharedPreferences.Editor nEdit = isSentNotes.edit();
        nEdit.putBoolean("SentBoolNotes", sentNotes);
        nEdit.apply();

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences sentTDLName = getContext().getSharedPreferences("SentTDLName", Context.MODE_PRIVATE);
        SharedPreferences tdli = getContext().getSharedPreferences("TDLIndex", Context.MODE_PRIVATE);
        @SuppressLint("CommitPrefEdits") SharedPreferences tdlMain = getContext().getSharedPreferences("TDLMain", Context.MODE_PRIVATE);
        MainActivity.enableAddButton();

        // DELETE_ITEM is read and then reset at once, so it applies to this resume only.
        boolean deleteItem = tdlMain.getBoolean("DELETE_ITEM", false);
        tdlMain.edit().putBoolean("DELETE_ITEM", false).apply();

        // Runs only when another screen set SentTDLName and this fragment is user-visible; the
        // non-short-circuit & evaluates both sides. The flag is cleared at the end either way.
        if (sentTDLName.getBoolean("SentTDLName", false) & getUserVisibleHint()) {
            // Default 1 matches the seed value written on first launch.
            tdlIndex = tdli.getInt("TDLIndex", 1);
            String itemName = tdlMain.getString("Name", "");
            int itemCount = tdlMain.getInt("Count", 1);
            int checked = tdlMain.getInt("CheckedCount", 0);
            final long timeModified = tdlMain.getLong("MODIFIED", 0);
            boolean hasAlarm = tdlMain.getBoolean("HAS_ALARM", false);

            // Edit true means an existing list came back changed; otherwise a new list is
            // inserted.
            Boolean edit = tdlMain.getBoolean("Edit", false);
            if (edit) {

                final int externalId = tdlMain.getInt("EXTERNAL_ID", 0);
                // -1 marks not found, in which case nothing is updated or synced.
                int i = -1;

                // Find the position of the edited list
                for (int d = 0; d < items.size(); d++) {
                    int id = items.get(d).recordId;
                    if (id == externalId) {
                        i = d;
                        break;
                    }
                }

                // Updates the record in place and scrolls to it. If DELETE_ITEM was set, the row
                // is then removed at the same position.
                if (i >= 0) {
                    items.get(i).name = itemName;
                    items.get(i).itemCount = itemCount;
                    items.get(i).checkedCount = checked;
                    items.get(i).sorted = true;
                    items.get(i).timeModified = timeModified;
                    adapter.notifyItemChanged(i);
                    recyclerView.getLayoutManager().scrollToPosition(i);
                    if (deleteItem) {
                        adapter.removeItem(i);
                    }

                    getDataSync().queueTodosSync();
                }
            } else {

                db = getContext().openOrCreateDatabase("TDLODB", Context.MODE_PRIVATE, null);

                ContentValues cv = new ContentValues();

                // index_ext and order_id both take tdlIndex, so the newest list has the highest
                // order id and sorts first under compareByOrderId.
                cv.put("index_ext", tdlIndex);

                cv.put("name", itemName);

                cv.put("count", itemCount);

                cv.put("sorted", String.valueOf(true));

                cv.put("order_id", tdlIndex);

                // Both timestamps take the MODIFIED value handed over by the other screen.
                cv.put("time_created", String.valueOf(timeModified));

                cv.put("time_modified", String.valueOf(timeModified));
                db.insert("TDLO", null, cv);
                db.close();

                TodoListRecord record = new TodoListRecord(itemName, tdlIndex, true, itemCount, checked, timeModified, tdlIndex);
                // Inserted at position 0 to match the descending order.
                items.add(0, record);
                if (!deleteItem) {
                    // Inserting at 0 shifts every row down by one, so a selected row at 2 becomes
                    // 3. A negative value is left unchanged.
                    if (adapter.selectedPosition >= 0)
                        adapter.selectedPosition++;
                    adapter.notifyItemInserted(0);
                    recyclerView.getLayoutManager().scrollToPosition(0);
                    updateEmptyState();

                } else {
                    // With DELETE_ITEM set, the record just added is removed again at 0. The
                    // database row, index bump and syncs below still happen.
                    adapter.removeItem(0);
                }
                // The index advances whether or not the item was removed, so the next new list
                // gets a fresh id.
                tdli.edit().putInt("TDLIndex", tdlIndex + 1).apply();
                getDataSync().queueIndexesSync();
                getDataSync().queueTodosSync();
                FlurryLogger.logEvent("CREATED", "TODOS", String.valueOf(items.size()));
            }
            boolean showedOpt = false;
            // & binds tighter than &&. The battery dialog opens only for a list with an alarm, if it
            // was never shown and the app is not yet exempt from battery optimisation.
            if (hasAlarm && !getPreferences().get("OPTIMIZATION_DIALOG_SHOWN", Boolean.FALSE).booleanValue() & !App.instance.batteryOptimizationHelper.isIgnoringBatteryOptimizations()) {
                App.instance.batteryOptimizationHelper.showOptimizationDialog(getActivity().getSupportFragmentManager());
                showedOpt = true;
            }
            // The rate dialog is offered only when the battery dialog was not shown on this
            // resume.
            if (!showedOpt)
                ((MainActivity) getActivity()).showRateDialogIfDue();
        }

        // Cleared unconditionally so the same hand-off is not handled twice.
        sentTDLName.edit().putBoolean("SentTDLName", false).apply();

    }


    /**
     * Writes both records' order ids and modification times, matched by index_ext = recordId,
     * inside one transaction, then notifies dataSyncManager.
     */
    private void swapTDLEntries(TodoListRecord record, TodoListRecord record1) {
        // Both updates share one transaction. setTransactionSuccessful before endTransaction
        // commits them together; without it, endTransaction would roll both back.
        db = dbHelper.getWritableDatabase();

        ContentValues cv1 = new ContentValues();
        cv1.put("order_id", String.valueOf(record.orderIndex));
        cv1.put("time_modified", String.valueOf(record.timeModified));
        ContentValues cv2 = new ContentValues();
        cv2.put("order_id", String.valueOf(record1.orderIndex));
        cv2.put("time_modified", String.valueOf(record1.timeModified));

        db.beginTransaction();

        // If no row has index_ext equal to recordId, update changes nothing and raises no error.
        db.update("TDLO", cv1, "index_ext = ?", new String[]{String.valueOf(record.recordId)});
        db.update("TDLO", cv2, "index_ext = ?", new String[]{String.valueOf(record1.recordId)});

        db.setTransactionSuccessful();
        db.endTransaction();
        App.instance.dataSyncManager.queueTodosSync();
    }


}
