/*
 * Binds a list of note records to two row layouts in a RecyclerView: plain notes, and reminder
 * notes that show a date, time, repeat interval and an on/off switch. Each row opens a popup menu
 * whose Edit item launches NotesEditor with the note's fields as extras, and whose Delete item
 * removes the row and hands an undo action to the activity's UndoSnackbarManager. Deleting,
 * toggling and restoring all identify a note by its priority value, used as the "pi" key in the
 * "Notes" database table and for cancelling its alarm. The note list is a static field shared
 * through NotesFragment's static database handle, and each database write queues a notes sync.
 */
package app.alarm.list;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.NotesEditor;
import com.gd.aiwnext.deal.R;
import com.gd.aiwnext.deal.Support.Managers.UndoSnackbarManager;
import com.gd.aiwnext.deal.Support.Views.CompatSwitch;

import app.alarms.NotesFragment;
import app.alarm.IntervalParserKt;
import app.alarm.NoteReminderKt;
import app.alarm.NotificationUtils;
import app.model.NoteRecord;

import java.util.List;

import kotlin.Unit;
import kotlin.text.StringsKt;

// Shows the notes list; reminder notes get a date, time, repeat interval and an on/off switch.
public class NotesAdapter extends RecyclerView.Adapter {
    public AppCompatActivity activity;
    /**
     * Position of the last removed note; restoreNote reinserts at this index, so it must still
     * hold the removed row's position when the undo runs.
     */
    public int selectedPosition;
    public NotesFragment fragment;
    /**
     * Static, so every adapter instance shares one list, and each new adapter replaces it with the
     * list it is given.
     */
    public static List<NoteRecord> notes;

    public NotesAdapter(List<NoteRecord> notes, AppCompatActivity activity, NotesFragment fragment) {
        NotesAdapter.notes = notes;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * Cancels the note's alarm before dropping it from the list, then passes the undo manager two
     * callbacks: one deletes the row from the database, the other puts the note back in the list.
     */
    public void removeItem(int position) {
        selectedPosition = position;
        NoteRecord removedNote = notes.get(position);
        NoteReminderKt.cancel(activity, notes.get(position).priority, false, true);
        notes.remove(selectedPosition);
        notifyItemRemoved(selectedPosition);
        fragment.updateEmptyState(false);
        ((MainActivity) activity).undoManager.show(new UndoSnackbarManager.UndoAction(removedNote.priority, 1,
                () -> deleteFromDatabase(removedNote),
                () -> restoreNote(removedNote)));
    }

    /**
     * The note's priority is stored under "Pi" in the "DelCard" preferences as well as sent as an
     * extra; most extras are sent as strings via String.valueOf, while color, creation time and
     * order id keep their own types.
     */
    public void openEditor(int position) {
        NoteRecord note = notes.get(position);

        SharedPreferences prefs = activity.getSharedPreferences("DelCard", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Pi", note.priority);
        editor.apply();

        Intent intent = new Intent(activity, NotesEditor.class);
        intent.putExtra("DO", true);
        intent.putExtra("Add", false);
        intent.putExtra("NoteData", note.text);

        // A null title is sent as an empty string so the editor always gets a String under
        // "TITLE".
        String nonNullTitle = (note.title == null) ? "" : note.title;
        intent.putExtra("TITLE", nonNullTitle);

        intent.putExtra("COLOR", note.color);
        intent.putExtra("Date", String.valueOf(note.date));
        intent.putExtra("Time", String.valueOf(note.time));
        intent.putExtra("intpicker", String.valueOf(note.pendingId));
        intent.putExtra("Interval", String.valueOf(note.info));
        intent.putExtra("Pi", String.valueOf(note.priority));
        intent.putExtra("Running", String.valueOf(note.checked));
        intent.putExtra("CREATED", note.timeCreated);
        intent.putExtra("ORDER_ID", note.externalIndex);

        activity.startActivity(intent);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 selects the reminder layout; any other value gets the simple layout.
        int layoutRes = (viewType == 2) ? R.layout.notes_item_reminder : R.layout.notes_item_simple;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
        // The holder gets the view type so it only looks up the reminder views (switch, date,
        // time, interval) on the reminder layout.
        return new NoteViewHolder(viewType, view);
    }

    @Override
    public int getItemViewType(int position) {
        // A note with both time and date empty is type 1 (simple); if either is set it is type 2
        // (reminder). For example, date "5.3" with empty time gives type 2.
        return (notes.get(position).time.length() == 0 & notes.get(position).date.length() == 0) ? 1 : 2;
    }

    /**
     * Returns null typed as kotlin Unit so the method can serve as the result of the undo callback
     * lambda.
     */
    public Unit deleteFromDatabase(NoteRecord note) {
        String pi = String.valueOf(note.priority);
        // Reopens the writable database into NotesFragment's shared static handle before deleting
        // every row whose pi column equals the note's priority.
        NotesFragment.db = NotesFragment.dbHelper.getWritableDatabase();
        String[] whereParams = new String[] { pi };
        NotesFragment.db.delete("Notes", "pi = ?", whereParams);
        fragment.getDataSync().queueNotesSync();
        return null;
    }

    /**
     * Puts the note back at selectedPosition, scrolls there and updates the empty state.
     */
    public Unit restoreNote(NoteRecord note) {
        notes.add(selectedPosition, note);
        notifyItemInserted(selectedPosition);
        NotesFragment.recyclerView.getLayoutManager().scrollToPosition(selectedPosition);
        fragment.updateEmptyState(false);
        // Since removeItem cancelled the alarm, a restored note that was switched on and has both
        // date and time is passed to the edit dialog again.
        boolean timeOrIt = note.checked & !note.time.isEmpty();
        if (!note.date.isEmpty() & timeOrIt) {
            fragment.showEditDialog(notes.get(selectedPosition));
        }
        return null;
    }

    /**
     * Holds the views of one row; the reminder-only fields stay null for simple rows.
     */
    public class NoteViewHolder extends RecyclerView.ViewHolder {
        public View noteView;
        public TextView contentView;
        public TextView titleView;
        public ImageView popupButton;

        public TextView dateView;
        public TextView timeView;
        public TextView intervalView;

        public CompatSwitch activeSwitch;
        public ImageView repeatIcon;
        public View contentDivider;

        public View rootView;

        public NoteViewHolder(int type, View view) {
            super(view);

            noteView = view.findViewById(R.id.noteView);
            contentView = view.findViewById(R.id.NoteData);
            titleView = view.findViewById(R.id.NoteTitle);
            popupButton = view.findViewById(R.id.popupView);
            rootView = view.findViewById(R.id.noteRoot);

            // Builds a new popup on each click, choosing the layout and placement from the
            // button's position on the real screen size.
            popupButton.setOnClickListener(clickedView -> {
                // A negative adapter position means the row is no longer bound to the list, so the
                // click is ignored.
                if (getAdapterPosition() >= 0) {
                    int[] location = new int[2];
                    popupButton.getLocationOnScreen(location);
                    DisplayMetrics metrics = new DisplayMetrics();
                    getActivity(NotesAdapter.this).getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

                    // open the menu below the button when it fits on screen, else above it
                    boolean isDropDown = location[1] + NotificationUtils.dpToPx(getActivity(NotesAdapter.this), 60f + 33f) * 1.5f < (float) metrics.heightPixels;
                    View dropDownView = getActivity(NotesAdapter.this).getLayoutInflater().inflate(isDropDown ? R.layout.dropdown_bottom : R.layout.dropdown_top, null);
                    // The popup is 138 dp wide and 93 dp tall, and focusable, so touches outside
                    // it dismiss it.
                    PopupWindow popupWindow = new PopupWindow(dropDownView, (int) NotificationUtils.dpToPx(getActivity(NotesAdapter.this), 138f), (int) NotificationUtils.dpToPx(getActivity(NotesAdapter.this), 93f), true);
                    popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());

                    // The popup's left edge is placed this far to the left of the button's
                    // horizontal center.
                    float dropDownHalfWidth = NotificationUtils.dpToPx(getActivity(NotesAdapter.this), 118.5f);

                    if (isDropDown) {
                        // Downward: top edge 8 dp above the button's bottom edge.
                        popupWindow.showAtLocation(dropDownView, 0, (int) (location[0] + ((float) popupButton.getWidth()) / 2f - dropDownHalfWidth), (int) ((float) (location[1] + popupButton.getHeight()) - NotificationUtils.dpToPx(getActivity(NotesAdapter.this), 8f)));
                    } else {
                        // Upward: top edge 50 dp above the point one button height over the
                        // button's top.
                        popupWindow.showAtLocation(dropDownView, 0, (int) (location[0] + ((float) popupButton.getWidth()) / 2f - dropDownHalfWidth), (int) ((float) (location[1] - popupButton.getHeight()) - NotificationUtils.dpToPx(getActivity(NotesAdapter.this), 50f)));
                    }

                    dropDownView.findViewById(R.id.menuEdit).setOnClickListener(menuView -> {
                        popupWindow.dismiss();
                        // The position is read again after dismissing because the list may have
                        // changed while the menu was open.
                        if (getAdapterPosition() >= 0) {
                            openEditor(getAdapterPosition());
                        }
                    });

                    dropDownView.findViewById(R.id.menuDelete).setOnClickListener(menuView -> {
                        popupWindow.dismiss();
                        if (getAdapterPosition() >= 0) {
                            removeItem(getAdapterPosition());
                        }
                    });
                }
            });

            // Type 2 is the reminder layout; the switch is themed with the activity's theme.
            if (type == 2) {
                activeSwitch = view.findViewById(R.id.activeSwitcher);
                activeSwitch.setTheme(activity.getTheme());
                dateView = view.findViewById(R.id.DateTextView);
                timeView = view.findViewById(R.id.TimeTextView);
                intervalView = view.findViewById(R.id.IntervalText);
                repeatIcon = view.findViewById(R.id.repeatIcon);
                contentDivider = view.findViewById(R.id.contentDivider);
            }
        }
    }

    /**
     * Flips the note's checked flag, stamps time_modified, writes both to the row keyed by the
     * note's priority, and queues a sync through the app-wide manager.
     */
    public void toggleReminder(NoteRecord note, NoteViewHolder holder, View clickedView) {
        note.checked = !note.checked;
        note.timeModified = System.currentTimeMillis();
        holder.activeSwitch.setChecked(note.checked);
        String tag = String.valueOf(note.priority);
        boolean isChecked = note.checked;
        long timeModified = note.timeModified;
        NotesFragment.db = NotesFragment.dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("pi", String.valueOf(tag));
        values.put("run", String.valueOf(isChecked));
        values.put("time_modified", String.valueOf(timeModified));
        NotesFragment.db.update("Notes", values, "pi = ?", new String[] { tag });
        App.instance.dataSyncManager.queueNotesSync();

        // Switching on opens the edit dialog for the note at the holder's current position;
        // switching off cancels that note's alarm.
        if (note.checked) {
            int adapterPosition = holder.getAdapterPosition();
            fragment.showEditDialog(notes.get(adapterPosition));
        } else {
            int adapterPosition2 = holder.getAdapterPosition();
            NoteReminderKt.cancel(activity, notes.get(adapterPosition2).priority, false, true);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        NoteViewHolder holder = (NoteViewHolder) viewHolder;
        NoteRecord note = notes.get(position);
        holder.contentView.setText(note.text);

        final String nonNullTitle = (note.title == null) ? "" : note.title;
        holder.titleView.setText(nonNullTitle);

        // Line budget is three lines: with both title and text, the longer of the two (by trimmed
        // length) gets two lines and the other one; with only one of them, it gets all three.
        if (nonNullTitle.trim().length() > 0) {
            if (note.text.trim().length() > 0) {
                holder.contentView.setVisibility(View.VISIBLE);
                holder.titleView.setVisibility(View.VISIBLE);
                if (note.text.trim().length() >= nonNullTitle.trim().length()) {
                    holder.titleView.setMaxLines(1);
                    holder.contentView.setMaxLines(2);
                } else {
                    holder.titleView.setMaxLines(2);
                    holder.contentView.setMaxLines(1);
                }
            } else {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.contentView.setVisibility(View.GONE);
                holder.titleView.setMaxLines(3);
            }
        } else {
            holder.titleView.setVisibility(View.GONE);
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setMaxLines(3);
        }

        // Only when both trimmed title and text are empty does the content view get the
        // placeholder hint.
        if (note.text.trim().length() == 0 & nonNullTitle.trim().length() == 0) {
            holder.contentView.setHint(activity.getResources().getString(R.string.NotePlaceholder) + " \uD83D\uDC08");
        }

        // Color index 0 is the default item background, 1 to 4 are yellow, red, green and blue,
        // and any other value, including negative ones, gives purple.
        int colorIndex = note.color;
        GradientDrawable drawable;
        // Simple rows paint the note view and make the header transparent; reminder rows paint the
        // header and give the note view the default item background.
        int type = getItemViewType(holder.getAdapterPosition());
        if (type == 1)
            drawable = (GradientDrawable) holder.noteView.getBackground();
        else
            drawable = (GradientDrawable) ((ViewGroup) holder.itemView.findViewById(R.id.noteHeader)).getBackground();

        drawable.setColor(
                activity.getResources().getColor(colorIndex == 0 ?
                        R.color.colorItemBg : colorIndex == 1 ?
                        R.color.colorNoteYellow : colorIndex == 2 ?
                        R.color.colorNoteRed : colorIndex == 3 ?
                        R.color.colorNoteGreen : colorIndex == 4 ?
                        R.color.colorNoteBlue :
                        R.color.colorNotePurple));

        if (type == 1) {
            ((GradientDrawable) ((ViewGroup) holder.itemView.findViewById(R.id.noteHeader)).getBackground()).setColor(activity.getResources().getColor(android.R.color.transparent));
        } else {
            ((GradientDrawable) holder.noteView.getBackground()).setColor(activity.getResources().getColor(R.color.colorItemBg));
        }

        // The divider is shown only on uncolored reminder rows.
        if (type == 2)
            holder.contentDivider.setVisibility(colorIndex == 0 ? View.VISIBLE : View.GONE);

        // Uncolored notes use the theme's main text color; any colored note uses white text and
        // hint.
        if (type == 1) {
            if (colorIndex == 0)
                applyThemeText(holder);
            else
                applyWhiteText(holder);
        } else {
            if (colorIndex == 0)
                applyThemeText(holder);
            else
                applyWhiteText(holder);
        }

        if (getItemViewType(holder.getAdapterPosition()) == 2) {
            holder.timeView.setText(NotificationUtils.formatTimeString(activity, note.time, App.instance.preferencesManager.get("IS_24_HOUR_FORMAT", Integer.valueOf(0)).intValue()));

            // date is stored as "day.month"; shown as day and month name
            String dateText;
            if (note.date.length() > 0) {
                List<String> dateParts = StringsKt.split(note.date, new String[] { "." }, false, 0);
                // For "5.3", the parts are "5" and "3", giving "5 " plus the month name at index
                // 2.
                dateText = dateParts.get(0) + " " + NotificationUtils.getMonthName(activity, Integer.parseInt(dateParts.get(1)) - 1);
            } else {
                dateText = "";
            }
            holder.dateView.setText(dateText);

            // A positive interval shows the interval text and repeat icon; zero or less hides
            // both.
            final int interval = IntervalParserKt.parseInterval(activity, note.info);
            if (interval > 0) {
                int unitIndex = IntervalParserKt.parseUnit(activity, note.pendingId);
                // The interval is parsed a second time from its own string form, and the word form
                // is chosen from that text's digits.
                String intervalText = String.valueOf(IntervalParserKt.parseInterval(activity, String.valueOf(interval)));
                int intervalValue = Integer.valueOf(intervalText);
                int lastDigit = Integer.valueOf(String.valueOf(intervalText.charAt(intervalText.length() - 1)));

                // word form of the unit that fits the number: 0 = Minutes, 1 = Minutes1, 2 = Minutes2, 3 = Minutes3
                int form = -1;
                // Traces: 5 or 10 give form 0; 1 gives form 1; 2 gives form 2; 12 has tens digit 1
                // so form 0; 21 reaches the last branch with tens digit 2 and gives form 3; 11
                // gives form 0.
                if (intervalText.length() > 0 & intervalValue != 0 & lastDigit != 1 & lastDigit != 2 & lastDigit != 3 & lastDigit != 4) {
                    form = 0;
                } else if (intervalText.length() == 1 & lastDigit == 1) {
                    form = 1;
                } else if ((intervalText.length() > 0 & intervalValue != 0 & lastDigit == 2) | lastDigit == 3 | lastDigit == 4) {
                    if (intervalText.length() == 1) {
                        form = 2;
                    } else if (intervalText.length() > 1) {
                        int tensDigit = Integer.valueOf(String.valueOf(intervalText.charAt(intervalText.length() - 2)));
                        form = tensDigit != 1 ? 2 : 0;
                    }
                } else {
                    int tensDigit = Integer.valueOf(String.valueOf(intervalText.charAt(intervalText.length() - 2)));
                    if (intervalText.length() > 1 & lastDigit == 1 & tensDigit != 1) {
                        form = 3;
                    } else if (intervalText.length() > 1 & lastDigit == 1 & tensDigit != 1) {
                        form = 3;
                    } else if (intervalText.length() > 1 & lastDigit == 1 & tensDigit == 1) {
                        form = 0;
                    }
                }

                // Rows are word forms 0 to 3, columns are units from minutes to years; unitIndex
                // picks the column.
                int[][] unitNames = {
                        { R.string.Minutes, R.string.Hours, R.string.Days, R.string.Weeks, R.string.Months, R.string.Years },
                        { R.string.Minutes1, R.string.Hours1, R.string.Days1, R.string.Weeks1, R.string.Months1, R.string.Years1 },
                        { R.string.Minutes2, R.string.Hours2, R.string.Days2, R.string.Weeks2, R.string.Months2, R.string.Years2 },
                        { R.string.Minutes3, R.string.Hours3, R.string.Days3, R.string.Weeks3, R.string.Months3, R.string.Years3 }
                };
                String unit = "";
                // If no branch set a form, or the unit index is outside 0 to 5, the unit word
                // stays empty and only the number is shown.
                if (form >= 0 && unitIndex >= 0 && unitIndex <= 5) {
                    unit = activity.getResources().getString(unitNames[form][unitIndex]);
                }

                holder.intervalView.setText(interval + " " + unit);
                holder.intervalView.setVisibility(View.VISIBLE);
                holder.repeatIcon.setVisibility(View.VISIBLE);
            } else {
                holder.intervalView.setVisibility(View.GONE);
                holder.repeatIcon.setVisibility(View.GONE);
            }

            // the switch only works when both date and time are set
            if (note.date.length() == 0 | note.time.length() == 0) {
                holder.activeSwitch.setClickable(false);
            } else {
                holder.activeSwitch.setClickable(true);
            }

            // The checked state is set before the listener is attached, and each bind replaces the
            // previous listener so it always refers to the note currently bound to this holder.
            holder.activeSwitch.setChecked(note.checked);
            holder.activeSwitch.setOnClickListener(v -> {
                toggleReminder(note, holder, v);
            });
        }

        // Tapping the note body opens the editor, with the same stale-position check as the popup
        // menu.
        holder.noteView.setOnClickListener(v -> {
            if (holder.getAdapterPosition() >= 0) {
                openEditor(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Returns null; callers ignore the result.
     */
    public Object applyThemeText(NoteViewHolder holder) {
        holder.contentView.setTextColor(activity.getResources().getColor(R.color.colorTextMain));
        holder.contentView.setHintTextColor(activity.getResources().getColor(R.color.colorTextMain));
        holder.titleView.setTextColor(activity.getResources().getColor(R.color.colorTextMain));
        return null;
    }

    public Object applyWhiteText(NoteViewHolder holder) {
        holder.contentView.setTextColor(activity.getResources().getColor(android.R.color.white));
        holder.contentView.setHintTextColor(activity.getResources().getColor(android.R.color.white));
        holder.titleView.setTextColor(activity.getResources().getColor(android.R.color.white));
        return null;
    }

    @Override
    public int getItemCount() {
        return notes.size();
    }

    /**
     * Static accessor the view holder uses to reach the adapter's activity for screen metrics,
     * inflation and dp conversion.
     */
    public static AppCompatActivity getActivity(NotesAdapter adapter) {
        return adapter.activity;
    }
}
