/*
 * Keeps a reorderable list of notes in memory, mirrored to a SQLite "Notes" table and shown in a
 * RecyclerView. The list, adapter, database handles and root view are static, so other code can
 * mark a note running or change its reminder time through the static methods, matched by
 * pending-intent id. onResume applies a note created or edited elsewhere, which it receives
 * through shared preferences. It writes the row, updates the list, may schedule a reminder, and
 * queues a sync. Drag-and-drop swaps order ids between two rows, so that the descending sort in
 * loadNotes restores the same order on the next load.
 */
package app.alarms;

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

import com.flurry.android.FlurryAgent;
import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.Support.Views.CustomLayoutManager;

import app.alarm.FlurryLogger;
import app.alarm.NoteContent;
import app.alarm.NoteReminderKt;
import app.alarm.NotificationUtils;
import app.alarm.list.NotesAdapter;
import app.database.NotesDbHelper;
import app.model.NoteRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

public class NotesFragment extends LimitTrackingFragment {

    /**
     * Shared with the adapter, which is built over this same list, so changes here show up after a
     * notify call on the adapter.
     */
    public static List<NoteRecord> notes = new ArrayList<NoteRecord>();
    public static NotesAdapter adapter;

    /**
     * Reassigned from dbHelper before each write rather than opened once.
     */
    public static SQLiteDatabase db;

    public static NotesDbHelper dbHelper;


    /**
     * Index of the note to scroll to after a reload; 0 means the top, so no scroll is done for it.
     */
    public static int scrollPosition = 0;

    /**
     * Compared with each note's priority (its pi value) in loadNotes to pick scrollPosition.
     */
    public static int highlightedId = 0;

    public Boolean editing;

    public Boolean running;
    public String title;
    public String noteText;
    public String time;
    public String date;
    public String interval;
    public String intervalPicker;

    /**
     * Last pending-intent id handed out, kept in the "IdCount" preferences; a new note takes the
     * next value as both its pi and its order id.
     */
    public int idCount;

    /**
     * Read from preferences in onCreateView; true only until the first-run placeholder row is
     * written.
     */
    public Boolean databaseCreated = true;

    public static RecyclerView recyclerView;

    /**
     * When set in preferences, onCreateView reloads the list from the database instead of keeping
     * the static list.
     */
    public Boolean activityDestroyed;

    public static View rootView;

    /**
     * Does nothing when the note is not in the list, because findNotePosition then returns -1.
     */
    public static void setNoteRunning(int pendingIntentId, boolean running) {
        if (notes != null & adapter != null) {
            int pos = findNotePosition(pendingIntentId);
            if (pos >= 0) {
                NotesFragment.notes.get(pos).checked = running;
                adapter.notifyItemChanged(pos);
            }
        }
    }

    /**
     * Changes only the in-memory copy and its row view; saveNoteDateTime writes the database first
     * and then calls this.
     */
    public static void updateNoteDateTime(int pendingIntentId, String time, String date) {
        if (notes != null & adapter != null) {
            int pos = findNotePosition(pendingIntentId);
            if (pos >= 0) {
                notes.get(pos).date = date;
                notes.get(pos).time = time;
                adapter.notifyItemChanged(pos);
            }
        }
    }

    /**
     * Linear scan that returns the first note whose priority equals the given pending-intent id,
     * or -1 when none matches.
     */
    public static int findNotePosition(int pi) {
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).priority == pi) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Replaces the list contents in place rather than the list object, because the adapter holds a
     * reference to this same list.
     */
    public void loadNotes() {
        notes.clear();
        notes.addAll(getDatabase().loadNotes(true));
        // Newest order ids come first, because compareByOrderId sorts in descending order.
        Collections.sort(notes, NotesFragment::compareByOrderId);
        // The loop does not break, so the last matching note wins; if none matches, scrollPosition
        // keeps its old value.
        for (int i = 0; i < notes.size(); i++) {
            if (notes.get(i).priority == highlightedId) {
                scrollPosition = i;
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void showEditDialog(NoteRecord note) {
        // Passes the note's fields, the editing flag and a callback to the reminder scheduler; the
        // chosen date and time come back through the callback and are saved.
        NoteReminderKt.schedule(getActivity(),
                new NoteContent(note.priority, note.text, note.title, note.date, note.time, note.info, note.pendingId),
                editing,
                (pendingIntentId, date, time) -> {
                    saveNoteDateTime(pendingIntentId, date, time);
                    // Returns null as the Kotlin Unit value the callback type expects.
                    return null;
                },
                false
        );
    }

    /**
     * Updates the row whose pi equals the id, then the matching list item, then queues a notes
     * sync. updateNoteDateTime takes time before date, so the arguments are swapped on purpose.
     */
    public final void saveNoteDateTime(int pendingIntentId, String date, String time) {
        db = dbHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();

        contentValues.put("date", date);
        contentValues.put("time", time);

        db.update("Notes", contentValues, "pi = ?", new String[]{String.valueOf(pendingIntentId)});
        updateNoteDateTime(pendingIntentId, time, date);
        App.instance.dataSyncManager.queueNotesSync();
    }

    /**
     * Returns null as Kotlin Unit so it can serve as an animation-end action.
     */
    public static Unit clearEmptyAnimation(@NonNull ViewGroup viewGroup) {
        viewGroup.getChildAt(0).clearAnimation();
        return null;
    }

    /**
     * Child 0 of the empty-state group scales and fades, and child 1 only fades. Running
     * animations are cleared first so a new one does not compete with a half-finished one.
     */
    public void updateEmptyState(boolean immediately) {
        ViewGroup viewGroup = rootView.findViewById(R.id.emptyState);
        viewGroup.getChildAt(0).clearAnimation();
        viewGroup.getChildAt(1).clearAnimation();

        if (notes.size() > 0) {
            // With a non-empty list, immediately=true hides the group at once without animation;
            // an empty list always animates in, whatever the flag.
            if (!immediately) {
                viewGroup.getChildAt(1).animate().alpha(0f).setDuration(500).start();
                viewGroup.getChildAt(0).animate().alpha(0f).setDuration(350).start();
                // The end listener runs NotesHideEmptyStateAction once the 500 ms scale-down
                // finishes.
                viewGroup.getChildAt(0).animate().scaleX(0f).scaleY(0f)
                        .setDuration(500)
                        .setListener(NotificationUtils.createAnimatorEndListener(new NotesHideEmptyStateAction(viewGroup)))
                        .setInterpolator(new FastOutSlowInInterpolator())
                        .start();
            } else {
                viewGroup.setVisibility(View.INVISIBLE);
            }
        } else if (notes.size() == 0) {
            // Made visible before fading in, because the hide path leaves it INVISIBLE.
            viewGroup.setVisibility(View.VISIBLE);
            viewGroup.getChildAt(1).animate().alpha(1f).setDuration(500).start();
            viewGroup.getChildAt(0).animate().scaleX(1f).scaleY(1f).alpha(1f)
                    .setDuration(500).setListener(NotificationUtils.createAnimatorEndListener(new ShowEmptyStateAction(viewGroup)))
                    .setInterpolator(new FastOutSlowInInterpolator())
                    .start();
        }
    }

    public NotesFragment() {

    }

    /**
     * Clears the icon animation and hides the group; returns null as Kotlin Unit.
     */
    public static Unit hideEmptyState(@NonNull ViewGroup viewGroup) {
        viewGroup.getChildAt(0).clearAnimation();
        viewGroup.setVisibility(View.INVISIBLE);
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A new adapter is built on each view creation, but it wraps the same static notes list.
        adapter = new NotesAdapter(notes, (AppCompatActivity)getActivity(), this);

        SharedPreferences databaseCreatedNotes = getActivity().getSharedPreferences("NotesDataBaseCreated", Context.MODE_PRIVATE);
        SharedPreferences.Editor databaseCreatedNotesEditor = databaseCreatedNotes.edit();
        // Defaults to true, so a fresh install takes the first-run branch below.
        databaseCreated = databaseCreatedNotes.getBoolean("CreatedDataBase", true);

        SharedPreferences activityDestroyedSharedPreferences = getActivity().getSharedPreferences("DataBaseNotes", Context.MODE_PRIVATE);
        activityDestroyed = activityDestroyedSharedPreferences.getBoolean("NotesDataBaseActivityDestroyed", false);

        dbHelper = new NotesDbHelper(getActivity());

        rootView = inflater.inflate(R.layout.notes_fragment, container,false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new CustomLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        new ItemTouchHelper(touchCallback).attachToRecyclerView(recyclerView);

        // In the first-run branch, the flag is flipped and saved, so this runs once per app data.
        // When the activity-destroyed flag is also false, the static list from before is kept
        // untouched.
        if (databaseCreated) {
            // First launch: insert a placeholder row and reset the id counter.
            db = dbHelper.getWritableDatabase();

            ContentValues contentValues = new ContentValues();

            contentValues.put("note", "0");
            contentValues.put("title", "0");
            contentValues.put("date", "0");
            contentValues.put("time", "0");
            contentValues.put("interval", "0");
            contentValues.put("intpicker", "0");
            // The placeholder row uses pi "0", while real notes start at pi 2, because idCount is
            // set to 1 here and incremented before use.
            contentValues.put("pi", "0");
            contentValues.put("run", "0");
            contentValues.put("time_created", 0L);
            contentValues.put("time_modified", 0L);

            db.insert("Notes",null, contentValues);

            SharedPreferences sp = getActivity().getSharedPreferences("IdCount", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            idCount = 1;
            editor.putInt("IdCount", idCount).apply();

            databaseCreated = !databaseCreated;

            databaseCreatedNotesEditor.putBoolean("CreatedDataBase", databaseCreated);
            databaseCreatedNotesEditor.apply();
            notes.clear();
            adapter.notifyDataSetChanged();
        } else if (!databaseCreated) {
            if (activityDestroyed) {
                SharedPreferences.Editor databaseNotesActivityEditor = activityDestroyedSharedPreferences.edit();
                // The id counter is restored from preferences before loading, so the next new note
                // continues after the stored value.
                idCount = getActivity().getSharedPreferences("IdCount", Context.MODE_PRIVATE).getInt("IdCount", 1);
                loadNotes();

                if (scrollPosition != 0) {
                    recyclerView.getLayoutManager().scrollToPosition(scrollPosition);
                }

                // The flag is cleared and saved, so the reload happens only once per destroy.
                activityDestroyed = false;
                databaseNotesActivityEditor.putBoolean("NotesDataBaseActivityDestroyed", activityDestroyed);
                databaseNotesActivityEditor.apply();
            }
        }

        updateLimits();
        // immediately=true, so on view creation the empty state is hidden without animation.
        updateEmptyState(true);
        return rootView;
    }

    /**
     * Dragging is allowed in all four directions; swipe flags are 0, so onSwiped is never
     * triggered.
     */
    public ItemTouchHelper.SimpleCallback touchCallback = new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
        @Override
        public boolean onMove(RecyclerView view, RecyclerView.ViewHolder from, RecyclerView.ViewHolder to) {
            // Order ids stay with their positions, so the stored order follows the swap.
            int fromOrderId = NotesFragment.notes.get(from.getAdapterPosition()).externalIndex;
            // Both order ids are read before the swap, so each position can keep its original id
            // after the notes trade places.
            int toOrderId = NotesFragment.notes.get(to.getAdapterPosition()).externalIndex;
            java.util.Collections.swap(notes, from.getAdapterPosition(), to.getAdapterPosition());
            int fromPosition = from.getAdapterPosition();
            int toPosition = to.getAdapterPosition();
            long currentTime = System.currentTimeMillis();
            // Worked example: notes at positions 2 and 3 have order ids 7 and 6. After the swap,
            // the note now at 2 gets 7 and the note now at 3 gets 6, so the descending sort keeps
            // the dragged order.
            notes.get(fromPosition).externalIndex = fromOrderId;
            notes.get(fromPosition).timeModified = currentTime;
            notes.get(toPosition).externalIndex = toOrderId;
            notes.get(toPosition).timeModified = currentTime;
            adapter.notifyItemMoved(fromPosition, toPosition);
            // Both changed rows are written in one transaction in updateOrderIds.
            NotesFragment.this.updateOrderIds(notes.get(fromPosition), notes.get(toPosition));
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

        }

        @Override
        public void onSelectedChanged(@Nullable RecyclerView.ViewHolder viewHolder, int actionState) {
            // The undo prompt is dismissed whenever the drag state changes.
            super.onSelectedChanged(viewHolder, actionState);
            ((MainActivity) getActivity()).undoManager.dismiss();
            // The view holder is null when the drag ends; only a picked-up item is enlarged to
            // 1.05. Pull-to-refresh is turned off so the drag gesture does not trigger it.
            if (viewHolder != null) {
                NotesAdapter.NoteViewHolder noteViewHolder = (NotesAdapter.NoteViewHolder) viewHolder;
                noteViewHolder.noteView.clearAnimation();
                noteViewHolder.noteView.animate().scaleX(1.05f).scaleY(1.05f).setDuration(200).start();
                ((MainActivity) getActivity()).refreshLayout.setEnabled(false);
            }
        }

        @Override
        public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            // Restores normal scale and turns pull-to-refresh back on after the drag or settle
            // finishes.
            super.clearView(recyclerView, viewHolder);
            NotesAdapter.NoteViewHolder noteViewHolder = (NotesAdapter.NoteViewHolder) viewHolder;
            noteViewHolder.noteView.clearAnimation();
            noteViewHolder.noteView.animate().scaleX(1f).scaleY(1f).setDuration(200).start();
            ((MainActivity) getActivity()).refreshLayout.setEnabled(true);
        }
    };

    /**
     * Descending by externalIndex. For example, 5 against 3 returns -1, so 5 sorts first.
     * Comparing values instead of subtracting them avoids int overflow.
     */
    public static int compareByOrderId(NoteRecord o1, NoteRecord o2) {
        int orderId1 = o1.externalIndex;
        int orderId2 = o2.externalIndex;

        if (orderId1 == orderId2) {
            return 0;
        } else if (orderId1 > orderId2) {
            return -1;
        } else {
            return 1;
        }
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the fragment is shown, 0 is stored under "Theme" in the "Theme" preferences.
        if (!hidden) {
            SharedPreferences mainActivitySharedPreferences = getActivity().getSharedPreferences("Theme", Context.MODE_PRIVATE);
            SharedPreferences.Editor mainActivityEditor = mainActivitySharedPreferences.edit();
            mainActivityEditor.putInt("Theme", 0).apply();
        }
    }

    public void onResume() {
        super.onResume();

        MainActivity.enableAddButton();

        // SentBoolNotes marks a pending result from the note editor; it is reset further down so
        // each result is applied once.
        SharedPreferences sentBoolNotesSharedPreferences = getActivity().getSharedPreferences("IsSentNotes", Context.MODE_PRIVATE);
        Boolean sentBoolNotes = sentBoolNotesSharedPreferences.getBoolean("SentBoolNotes", false);

        SharedPreferences editPrefs = getActivity().getSharedPreferences("Edit", Context.MODE_PRIVATE);
        editing = editPrefs.getBoolean("Edit", false);


        SharedPreferences delCardPrefs = getActivity().getSharedPreferences("DelCard", Context.MODE_PRIVATE);

        SharedPreferences idCountPrefs = getActivity().getSharedPreferences("IdCount", Context.MODE_PRIVATE);
        idCount = idCountPrefs.getInt("IdCount", 1);

        // The delete request is cleared as soon as it is read, so it is acted on only in this
        // resume.
        boolean deleteItem = editPrefs.getBoolean("DELETE_ITEM", false);
        editPrefs.edit().putBoolean("DELETE_ITEM", false).apply();

        // Results are applied only while this fragment is the visible one.
        if (sentBoolNotes && getUserVisibleHint()) {
            long currentTime = System.currentTimeMillis();

            if (editing) {
                // When editing, DelCard's "Pi" identifies the note being changed; the edited
                // fields come from the MAIN preferences.
                int editedPendingIntent = delCardPrefs.getInt("Pi", 1);
                SharedPreferences mainPrefs = getActivity().getSharedPreferences("MAIN", Context.MODE_PRIVATE);
                final String editedText = mainPrefs.getString("note", "");
                final String editedTitle = mainPrefs.getString("TITLE", "");
                final int editedColor = mainPrefs.getInt("COLOR", 0);
                final String editedTime = mainPrefs.getString("time", "");
                final String editedDate = mainPrefs.getString("date", "");
                final String editedInterval = mainPrefs.getString("interval", "");
                final String editedIntPick = mainPrefs.getString("intpicker", "");
                final Boolean editedRunning = mainPrefs.getBoolean("running", false);

                db = dbHelper.getWritableDatabase();

                ContentValues contentValues = new ContentValues();

                contentValues.put("note", editedText);
                contentValues.put("title", editedTitle);
                contentValues.put("date", editedDate);
                contentValues.put("time", editedTime);
                contentValues.put("interval", editedInterval);
                contentValues.put("intpicker", editedIntPick);
                contentValues.put("pi", String.valueOf(editedPendingIntent));
                contentValues.put("run", String.valueOf(editedRunning));
                contentValues.put("time_modified", String.valueOf(currentTime));
                contentValues.put("color", editedColor);

                db.update("Notes",
                        contentValues,
                        "pi = ?",
                        new String[]{String.valueOf(editedPendingIntent)});

                // The note's existing reminder is cancelled; showEditDialog below schedules it
                // again if time, date and running are all set.
                NoteReminderKt.cancel(getActivity(), editedPendingIntent, false, false);
            }

            SharedPreferences mainPrefs = getActivity().getSharedPreferences("MAIN", Context.MODE_PRIVATE);

            title = mainPrefs.getString("TITLE", "");
            noteText = mainPrefs.getString("note", "");
            intervalPicker = mainPrefs.getString("intpicker", "");
            date = mainPrefs.getString("date", "");
            time = mainPrefs.getString("time", "");
            interval = mainPrefs.getString("interval", "");
            running = mainPrefs.getBoolean("running", false);
            long created = mainPrefs.getLong("CREATED", 0);
            int orderId = mainPrefs.getInt("ORDER_ID", 0);

            int color = mainPrefs.getInt("COLOR", 0);

            int position = 0;
            if (editing) {
                // The edited note keeps its place in the list: it is removed and a new record is
                // inserted at the same index.
                position = findNotePosition(delCardPrefs.getInt("Pi", 1));
            }

            if (editing) {
                NotesAdapter.notes.remove(position);
            }

            NoteRecord item;
            if (editing) {
                item = new NoteRecord(
                        noteText,
                        title,
                        date,
                        time,
                        interval,
                        intervalPicker,
                        delCardPrefs.getInt("Pi", 1),
                        running,
                        created,
                        orderId,
                        color
                );
                item.timeModified = currentTime;
            } else {
                // The counter is incremented and saved before use, and the new value serves as
                // both pi and order id. Being the largest id, it sorts first, which matches the
                // insert at index 0 below.
                idCount++;
                SharedPreferences.Editor editor = idCountPrefs.edit();
                editor.putInt("IdCount", idCount).apply();
                getDataSync().queueIndexesSync();
                item = new NoteRecord(
                        noteText,
                        title,
                        date,
                        time,
                        interval,
                        intervalPicker,
                        idCount,
                        running,
                        System.currentTimeMillis(),
                        idCount,
                        color
                );
            }

            if (editing) {
                notes.add(position, item);
                adapter.notifyItemChanged(position);
            } else {
                notes.add(0, item);
                // Shifts the adapter's selected index by one, so it still points at the same note
                // after the insert at the top.
                int selectedPosition = adapter.selectedPosition;
                if (selectedPosition >= 0) {
                    adapter.selectedPosition = selectedPosition + 1;
                }
                adapter.notifyItemInserted(0);
                recyclerView.getLayoutManager().scrollToPosition(0);
            }

            // Only new notes are inserted here; edited notes were already updated above.
            if (!editing) {
                db = dbHelper.getWritableDatabase();

                ContentValues contentValues = new ContentValues();

                contentValues.put("note", noteText);
                contentValues.put("title", title);
                contentValues.put("date", date);
                contentValues.put("time", time);
                contentValues.put("interval", interval);
                contentValues.put("intpicker", intervalPicker);
                contentValues.put("pi", String.valueOf(idCount));
                contentValues.put("run", String.valueOf(running));
                contentValues.put("time_created", String.valueOf(item.timeCreated));
                contentValues.put("time_modified", String.valueOf(item.timeModified));
                contentValues.put("order_id", item.externalIndex);
                contentValues.put("color", color);

                db.insert("Notes", null, contentValues);
            }

            final Boolean timeNotEmpty = mainPrefs.getString("time", "").length() != 0;
            final Boolean dateNotEmpty = mainPrefs.getString("date", "").length() != 0;
            // A reminder dialog opens only when both time and date are non-empty and the running
            // flag is true; the flag defaults to true here.
            if (timeNotEmpty & dateNotEmpty & mainPrefs.getBoolean("running", true)) {
                showEditDialog(item);
            }

            sentBoolNotesSharedPreferences.edit().putBoolean("SentBoolNotes", false).apply();

            if (!editing) {
                // The creation event is logged with the list size, and a reminder event too when
                // the note has a date and time.
                FlurryLogger.logEvent("CREATED", "NOTES", String.valueOf(notes.size()));
                if (!item.date.isEmpty() & !item.time.isEmpty()) {
                    try {
                        FlurryAgent.logEvent("NOTE_REMINDER_SET");
                    } catch (Exception ignored) {}
                }
            }

            getDataSync().queueNotesSync();

            // Uses item.checked, which holds the running flag passed to the NoteRecord
            // constructor.
            boolean hasReminder =
                    item.time.length() > 0
                            & item.date.length() > 0
                            & item.checked;
            // Because & binds tighter than &&, this reads: hasReminder and not yet shown and not
            // ignoring battery optimizations. Otherwise the rate dialog is offered instead.
            if (hasReminder
                    && !getPreferences().get("OPTIMIZATION_DIALOG_SHOWN", Boolean.FALSE).booleanValue()
                    & !App.instance.batteryOptimizationHelper.isIgnoringBatteryOptimizations()) {
                App.instance.batteryOptimizationHelper.showOptimizationDialog(getActivity().getSupportFragmentManager());
            } else {
                ((MainActivity) getActivity()).showRateDialogIfDue();
            }

            // Skipped when a delete follows, so the empty state is not animated for a list about
            // to change.
            if (!deleteItem) updateEmptyState(false);
        }

        if (deleteItem) {
            int position;
            // The note to remove is the edited one, found by its DelCard pi, or otherwise the
            // newest one, found by idCount.
            if (editing) {
                position = findNotePosition(delCardPrefs.getInt("Pi", 1));
            } else {
                position = findNotePosition(idCount);
            }
            adapter.removeItem(position);
        }
    }

    /**
     * Writes both order ids and modified times inside one transaction, so the two rows change
     * together, then queues a notes sync.
     */
    private void updateOrderIds(NoteRecord firstItem, NoteRecord secondItem) {
        NotesFragment.db = NotesFragment.dbHelper.getWritableDatabase();
        ContentValues values1 = new ContentValues();
        values1.put("order_id", String.valueOf(firstItem.externalIndex));
        values1.put("time_modified", String.valueOf(firstItem.timeModified));
        ContentValues values2 = new ContentValues();
        values2.put("order_id", String.valueOf(secondItem.externalIndex));
        values2.put("time_modified", String.valueOf(secondItem.timeModified));
        NotesFragment.db.beginTransaction();
        NotesFragment.db.update("Notes", values1, "pi = ?", new String[]{String.valueOf(firstItem.priority)});
        NotesFragment.db.update("Notes", values2, "pi = ?", new String[]{String.valueOf(secondItem.priority)});
        NotesFragment.db.setTransactionSuccessful();
        NotesFragment.db.endTransaction();
        App.instance.dataSyncManager.queueNotesSync();
    }

    public void onStop() {
        super.onStop();
    }
}
