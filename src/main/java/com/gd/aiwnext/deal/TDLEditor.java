package com.gd.aiwnext.deal;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.flurry.android.FlurryAgent;
import com.gd.aiwnext.deal.Cards.TDLInnerCard;
import com.gd.aiwnext.deal.Pro.ActivityPremium;
import com.gd.aiwnext.deal.Support.Views.CustomLayoutManager;
import com.gd.aiwnext.deal.Support.Views.SEditText;

import app.data.db.cursor.AppUtils;
import app.alarms.BaseAppActivity;
import app.alarms.EditorClearChildAnimationAction;
import app.alarms.EditorHideEmptyStateAction;
import app.alarms.EditorNotifyItemChangedAction;
import app.alarms.EditorNotifyRangeChangedAction;
import app.alarms.EditorRunSilently2Action;
import app.alarms.EditorRunSilentlyAction;
import app.alarms.EditorTouchListener;
import app.alarms.TodoFragment;
import app.alarm.list.TdlAdapter;
import app.alarm.Callback;
import app.alarm.FlurryLogger;
import app.alarm.NotificationUtils;
import app.alarm.TodoReminderKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import pl.looksoft.shadowlib.ShadowLayout;

public class TDLEditor extends BaseAppActivity {

    @BindView(R.id.optionsTodo)
    public AppCompatImageView optionsTodo;

    /**
     * This static list outlives activity instances. Every start clears it, and a recreation
     * refills it from the saved bundle.
     */
    public static ArrayList<TDLInnerCard> cards = new ArrayList<>();
    public static TdlAdapter adapter;

    /**
     * Keys under which onSaveInstanceState stores the cards and the two counters, and under which
     * onCreate reads them back.
     */
    public String bundleCardsKey = "Data";
    public String bundleCompletedKey = "TodosCompleted";
    public String bundleCreatedKey = "TodosCreated";

    public SEditText nameText;
    /**
     * Read from the "External_index" extra, default 1. It selects the TDLO and TDLI rows, is
     * stamped into every new card, and is written into every saved row.
     */
    public static int externalIndex;

    public static RecyclerView recyclerView;
    public ShadowLayout fabLayout;
    public View fabView;
    public SharedPreferences sentNamePrefs;
    public SharedPreferences mainPrefs;
    public SharedPreferences innerCountPrefs;
    /**
     * True when the "Edit" or the "list" extra is set. It turns on loading from the databases,
     * hides the keyboard on open, and makes saveTodos update the TDLO row.
     */
    public boolean editMode;
    public ItemTouchHelper touchHelper;
    /**
     * Each id queued here gets cancel(..., true) in saveTodos, after the rows are
     * rewritten.
     */
    public static List<Integer> pendingCancelIds = new ArrayList<>();
    /**
     * Position scrolled to on open; 0 means no scroll. It is static, so onStop resets it to keep
     * the value from carrying into the next opening.
     */
    public static int focusIndex;
    public static int cardId;

    /**
     * Per-session counters that survive recreation through the bundle; saveTodos logs each only
     * when it is above 0.
     */
    public int completedCount;
    public int createdCount;

    /**
     * Opened and closed again within each load or save, never held open between calls.
     */
    public SQLiteDatabase orderDb;
    public SQLiteDatabase itemDb;

    /**
     * One retry: waitForRetry in showTutorials decrements it before calling again, so a second
     * failure stops.
     */
    public int tutorialRetries = 1;

    /**
     * Copies cards into a new list, so the bundle holds the list as it is at this moment rather
     * than the shared static instance.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(bundleCardsKey, new ArrayList<>(cards));
        outState.putInt(bundleCompletedKey, completedCount);
        outState.putInt(bundleCreatedKey, createdCount);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Compared with each card's pendingId to choose focusIndex. -1 matches no card unless
        // one has that value.
        cardId = getIntent().getIntExtra("id", -1);
        // Theme and window feature are set before setContentView: the feature request must come
        // before content is added, and the theme must be in place before the views are inflated.
        setTheme(App.instance.coloredStatusThemeStyle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tdl_editor);
        ButterKnife.bind(this);

        // The static list may still hold cards from an earlier instance. Clearing it leaves only
        // what the bundle or the databases supply.
        cards.clear();
        if (savedInstanceState != null) {
            cards.addAll(savedInstanceState.<TDLInnerCard>getParcelableArrayList(bundleCardsKey));
            completedCount = savedInstanceState.getInt(bundleCompletedKey);
            createdCount = savedInstanceState.getInt(bundleCreatedKey);
        }

        // Drags start only through this callback, because long-press drag is disabled in the touch
        // callback; touchHelper is assigned below before any touch can arrive.
        adapter = new TdlAdapter(cards, this, (viewHolder, event) ->
                touchHelper.startDrag(viewHolder));

        recyclerView = findViewById(R.id.TdlItemsRecyclerView);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            public int prevDirection;
            public int direction;
            public boolean userScrolling = false;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = true;

                    if (!TDLEditor.this.isContentOverflowing())
                        TDLEditor.this.animateFab(true);
                } else {
                    userScrolling = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Direction is 2 for up (dy < 0), 1 for down and 0 for none. For example, dy = -12
                // after a downward run gives 2, so while the finger drags the FAB is shown; a
                // later dy = 8 gives 1 and hides it.
                direction = (dy < 0 ? 2 : (dy > 0 ? 1 : 0));
                if (direction != prevDirection && userScrolling)
                    TDLEditor.this.animateFab(direction == 2);
                prevDirection = direction;
            }
        });
        recyclerView.setLayoutManager(new CustomLayoutManager(this));
        recyclerView.setAdapter(adapter);
        touchHelper = new ItemTouchHelper(touchCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        adapter.notifyDataSetChanged();

        nameText = findViewById(R.id.NameToolbarText);
        sentNamePrefs = getSharedPreferences("SentTDLName", MODE_PRIVATE);
        mainPrefs = getSharedPreferences("TDLMain", MODE_PRIVATE);
        innerCountPrefs = getSharedPreferences("InnerCount", MODE_PRIVATE);
        fabLayout = findViewById(R.id.fabLayout);
        fabView = findViewById(R.id.fabTdl);
        fabView.setOnClickListener(fabClickListener);

        externalIndex = getIntent().getIntExtra("External_index", 1);
        editMode = getIntent().getBooleanExtra("Edit", false);
        if (getIntent().getBooleanExtra("list", false)) editMode = true;

        // A new list starts with the name field focused; in edit mode the keyboard is kept hidden
        // instead.
        if (!editMode) nameText.requestFocus();


        if (editMode) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            // Only on a fresh start; after recreation the cards already came from the bundle and
            // must not be reloaded over unsaved edits.
            if (savedInstanceState == null) {
                boolean sorted = false;
                orderDb = openOrCreateDatabase("TDLODB", MODE_PRIVATE, null);
                // The query already filters on index_ext, and the loop checks it again. If several
                // rows match, the last one sets the name and the sorted flag.
                Cursor cursor = orderDb.query("TDLO", null, "index_ext = ?",
                        new String[]{String.valueOf(externalIndex)},
                        null, null, null);
                if (cursor.moveToFirst()) {
                    int indexExtInd = cursor.getColumnIndex("index_ext");
                    int sortedInd = cursor.getColumnIndex("sorted");
                    int nameInd = cursor.getColumnIndex("name");

                    do {
                        if (externalIndex == AppUtils.readInt(cursor, indexExtInd)) {
                            // Flags are stored as strings. Boolean.valueOf gives true only for
                            // "true" in any case, and false for null or anything else.
                            sorted = Boolean.valueOf(cursor.getString(sortedInd));
                            String name = cursor.getString(nameInd);
                            nameText.setText(name);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
                orderDb.close();

                cards.clear();

                itemDb = openOrCreateDatabase("TDLIDB", MODE_PRIVATE, null);
                // Every TDLI row is read and filtered in Java by external_index, so cards keep the
                // table's row order.
                Cursor itemCursor = itemDb.query("TDLI", null, null, null, null, null, null);
                if (itemCursor.moveToFirst()) {
                    int externalIndexInd = itemCursor.getColumnIndex("external_index");
                    int indexInternalInd = itemCursor.getColumnIndex("internal_index");
                    int pendingIdInd = itemCursor.getColumnIndex("pending_id");
                    int noteInd = itemCursor.getColumnIndex("note");
                    int checkedInd = itemCursor.getColumnIndex("checked");
                    int createdInd = itemCursor.getColumnIndex("time_created");
                    int modifiedInd = itemCursor.getColumnIndex("time_modified");
                    int dateInd = itemCursor.getColumnIndex("date");
                    int timeInd = itemCursor.getColumnIndex("time");
                    int hasAlarmInd = itemCursor.getColumnIndex("has_alarm");
                    int subTaskInd = itemCursor.getColumnIndex("is_subtask");
                    int parentTaskInd = itemCursor.getColumnIndex("parent_task");

                    do {
                        if (externalIndex == AppUtils.readInt(itemCursor, externalIndexInd)) {
                            TDLInnerCard card = new TDLInnerCard(
                                    AppUtils.readInt(itemCursor, externalIndexInd),
                                    AppUtils.readInt(itemCursor, indexInternalInd),
                                    itemCursor.getString(noteInd),
                                    itemCursor.getString(timeInd),
                                    itemCursor.getString(dateInd),
                                    Boolean.valueOf(itemCursor.getString(checkedInd)),
                                    Boolean.valueOf(itemCursor.getString(hasAlarmInd)),
                                    AppUtils.readInt(itemCursor, pendingIdInd),
                                    Long.parseLong(itemCursor.getString(createdInd)),
                                    Boolean.valueOf(itemCursor.getString(subTaskInd)),
                                    itemCursor.getInt(parentTaskInd));
                            // Long.parseLong throws on a null or non-numeric value; saveTodos
                            // writes these columns as millisecond numbers.
                            card.modifiedTime = Long.parseLong(itemCursor.getString(modifiedInd));
                            cards.add(card);
                        }
                    } while (itemCursor.moveToNext());
                }
                itemCursor.close();
                itemDb.close();

                // Unsorted lists move checked top-level cards without subtasks to the end, keeping
                // their relative order. For example, [A checked, B, C checked] collects [A, C];
                // moving A gives [B, C, A], then moving C gives [B, A, C].
                if (!sorted) {
                    ArrayList<TDLInnerCard> completed = new ArrayList<>();
                    for (int i = 0; i < cards.size(); i++) {
                        if (!cards.get(i).isSubtask & !adapter.hasSubtasks(i) && cards.get(i).checked)
                            completed.add(cards.get(i));
                    }
                    for (int i = 0; i < completed.size(); i++) {
                        cards.remove(cards.indexOf(completed.get(i)));
                        cards.add(completed.get(i));
                    }
                }
                // The last card whose pendingId equals cardId wins. With no match, focusIndex
                // keeps its earlier static value, which is 0 after onStop.
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).pendingId == cardId) focusIndex = i;
                }

                adapter.notifyDataSetChanged();
            }
        }

        if (focusIndex != 0) recyclerView.getLayoutManager().scrollToPosition(focusIndex);

        refreshEmptyState();

        // heightDiff is the decor height minus the visible frame height. A value under 50dp that
        // differs from the previous layout's value counts as the keyboard closing, and then the
        // FAB returns if the list fits. lastKeyboardHeight is updated on every layout, so this
        // fires once per change.
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            int heightDiff = getWindow().getDecorView().getHeight() - r.height();
            if (heightDiff < NotificationUtils.dpToPx(this, 50.0f) &&
                    heightDiff != lastKeyboardHeight &&
                    !isContentOverflowing()) {
                // Клавиатура скрылась — анимируем FAB, если контент не переполнен
                animateFab(true);
            }
            lastKeyboardHeight = heightDiff;
        });

        showTutorials();
    }

    public int lastKeyboardHeight;

    /**
     * True when the full scrollable height plus vertical padding exceeds the view. For example, a
     * range of 1200 with 16 top and 16 bottom padding gives 1232, which overflows a 1100px-tall
     * list.
     */
    public final boolean isContentOverflowing() {
        int contentHeight = recyclerView.computeVerticalScrollRange() +
                recyclerView.getPaddingTop() +
                recyclerView.getPaddingBottom();
        return contentHeight > recyclerView.getHeight();
    }

    /**
     * When the row at position is not laid out yet, a thread sleeps 100ms and retries on the UI
     * thread through focusCardOnUi. This repeats until the view exists.
     */
    public void focusCard(int position) {
        View view = recyclerView.getLayoutManager().findViewByPosition(position);
        if (view != null) {
            EditText contentText = view.findViewById(R.id.EventContentText);
            contentText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(contentText, InputMethodManager.SHOW_IMPLICIT);
        } else {
            (new Thread(() -> {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                focusCardOnUi(position);
            })).start();
        }
    }

    public void focusCardOnUi(int position) {
        runOnUiThread(() -> focusCard(position));
    }

    /**
     * Focus is given only once the row exists and is no further down than the last completely
     * visible item. Until then, focusEditTextWhenVisible polls every 10ms with the same check.
     */
    public void focusCardWhenVisible(int position) {
        this.runOnUiThread(() -> {
            View v = recyclerView.getLayoutManager().findViewByPosition(position);
            boolean isViewExists = (v != null);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (isViewExists && layoutManager.findLastCompletelyVisibleItemPosition() >= position) {
                EditText contentText = v.findViewById(R.id.EventContentText);
                contentText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                (new Thread(() -> {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    focusEditTextWhenVisible(position);
                })).start();
            }
        });
    }

    public void openPremium(String source) {
        startActivity(new Intent(this, ActivityPremium.class).putExtra("SOURCE", source));
    }

    /**
     * Same check as focusCardWhenVisible; it calls itself after each 10ms sleep until the row is
     * fully on screen.
     */
    public final void focusEditTextWhenVisible(int position) {
        this.runOnUiThread(() -> {
            View v = recyclerView.getLayoutManager().findViewByPosition(position);
            boolean isViewExists = (v != null);
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

            if (isViewExists && layoutManager.findLastCompletelyVisibleItemPosition() >= position) {
                EditText contentText = v.findViewById(R.id.EventContentText);
                contentText.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(contentText, InputMethodManager.SHOW_IMPLICIT);
            } else {
                (new Thread(() -> {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    focusEditTextWhenVisible(position);
                })).start();
            }
        });
    }

    /**
     * Stage 1 is shown first; stage 2 runs only once stage 1 is marked viewed. Both wait 200ms for
     * layout and need at least one card. Any exception while finding or anchoring the row goes to
     * waitForRetry.
     */
    public final void showTutorials() {
        Boolean gestTutorialViewed = dealStore.get("SUBTASK_TUTORIAL_VIEWED", false);
        Boolean subToTaskTutorialViewed = dealStore.get("TASK_TO_SUBTASK_TUTORIAL_VIEWED", false);
        // Hides the mask of the failed attempt, then runs showTutorials again while tutorialRetries
        // is above 0, so at most once per activity.
        Function0<Unit> waitForRetry = () -> {
            findViewById(R.id.mask).setVisibility(View.GONE);
            if (tutorialRetries > 0) {
                tutorialRetries--;
                showTutorials();
            }
            return null;
        };

        if (cards.size() > 0) {
            if (!gestTutorialViewed) {
                NotificationUtils.waitAndRun(200, () -> {
                    hideKeyboardAndShowMask();
                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                    try {
                        View view = llm.findViewByPosition(llm.findFirstCompletelyVisibleItemPosition());
                        showSwipeTutorial(view, 1);
                    } catch (Exception e) {
                        waitForRetry.invoke();
                    }
                    return null;
                });
            } else if (!subToTaskTutorialViewed) {
                // Stage 2 anchors to the first top-level card that follows another top-level card
                // and has no subtasks by adapter.hasSubtasks. For example, [A, a1 subtask, B, C]
                // skips A (next is a1) and a1, then finds C after B, giving position 3.
                int suitablePosition = -1;
                for (int i = 0; i < cards.size(); i++) {
                    if (cards.get(i).isSubtask || i == cards.size() - 1) continue;
                    if (!cards.get(i + 1).isSubtask & !adapter.hasSubtasks(i + 1)) {
                        suitablePosition = i + 1;
                        break;
                    }
                }

                if (suitablePosition != -1) {
                    int finalSuitablePosition = suitablePosition;
                    NotificationUtils.waitAndRun(200, () -> {
                        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                        // Проверить видимость
                        if (finalSuitablePosition >= llm.findFirstCompletelyVisibleItemPosition() &&
                                finalSuitablePosition <= llm.findLastCompletelyVisibleItemPosition()) {
                            hideKeyboardAndShowMask();
                            try {
                                View view = llm.findViewByPosition(finalSuitablePosition);
                                showSwipeTutorial(view, 2);
                            } catch (Exception e) {
                                waitForRetry.invoke();
                            }
                        }
                        return null;
                    });
                }
            }
        }
    }

    /**
     * Scales the FAB container to full size or to zero. Clickability follows the final state and
     * changes only when the animation ends.
     */
    public final void animateFab(boolean show) {
        fabLayout.clearAnimation();
        fabLayout.animate()
                .scaleX(show ? 1f : 0f)
                .scaleY(show ? 1f : 0f)
                .setListener(NotificationUtils.createAnimatorEndListener(() -> {
                    fabView.setClickable(show);
                    return null;
                }))
                .setInterpolator(new FastOutSlowInInterpolator())

                .start();
    }

    /**
     * The mask covers the list while a tutorial popup is up; its touch listener is a shared
     * instance.
     */
    public final void hideKeyboardAndShowMask() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        View mask = findViewById(R.id.mask);
        mask.setVisibility(View.VISIBLE);
        mask.setOnTouchListener(EditorTouchListener.INSTANCE);
    }

    /**
     * Returns true for every event, so a touch listener that returns this value consumes the touch
     * and keeps it from the views below.
     */
    public static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }


    /**
     * Shows a 304x128dp popup centred under the anchor card, its top 16dp above the card's bottom.
     * For example, a 1080px card at x 0 and a 912px popup width give x = 540 - 456 = 84. The OK
     * button sets the viewed flag for this stage in dealStore and hides the mask.
     */
    public final void showSwipeTutorial(View view, int stage) {
        int[] pos = new int[2];
        view.getLocationOnScreen(pos);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

        int height = (int) NotificationUtils.dpToPx(this, 128.0f);
        int width = (int) NotificationUtils.dpToPx(this, 304.0f);

        LayoutInflater inflater = getLayoutInflater();
        View tutorialView = inflater.inflate(R.layout.popup_tutorial_swipe_todos, null);
        PopupWindow popupWindow = new PopupWindow(tutorialView, width, height, false);

        if (stage == 1) {
            ((ImageView) tutorialView.findViewById(R.id.swipeIcon)).setImageDrawable(getResources().
                    getDrawable(R.drawable.todolist_tutorial_icon, null));
            ((TextView) tutorialView.findViewById(R.id.swipeText)).setText(getResources().getString(R.string.SwipeTutorial));
        } else {
            ((ImageView) tutorialView.findViewById(R.id.swipeIcon)).setImageDrawable(getResources().
                    getDrawable(R.drawable.todolist_tutorial_icon_2, null));
            ((TextView) tutorialView.findViewById(R.id.swipeText)).setText(getResources().getString(R.string.SwipeSubtoTaskTutorial));
        }

        tutorialView.findViewById(R.id.tutorialOk).setOnClickListener(v -> {
            popupWindow.dismiss();
            if (stage == 1)
                dealStore.put("SUBTASK_TUTORIAL_VIEWED", true);
            else
                dealStore.put("TASK_TO_SUBTASK_TUTORIAL_VIEWED", true);
            findViewById(R.id.mask).setVisibility(View.GONE);
        });

        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(false);

        float tutorialX = pos[0] + (view.getWidth() / 2f) - (width / 2);
        float tutorialY = pos[1] + view.getHeight() - NotificationUtils.dpToPx(this, 16.0f);

        if (!popupWindow.isShowing()) {
            popupWindow.setHeight(height);
            popupWindow.showAtLocation(tutorialView, Gravity.NO_GRAVITY,
                    (int) tutorialX, (int) tutorialY);
        } else {
            popupWindow.update((int) tutorialX, (int) tutorialY,
                    width, height);
        }
    }

    /**
     * Hides the empty state when cards exist and it is not already INVISIBLE, by fading child 1
     * and fading and shrinking child 0. Shows it when there are no cards and it is not VISIBLE, by
     * growing child 0 back. The visibility checks keep a repeated call from rerunning the same
     * animation.
     */
    public void refreshEmptyState() {
        ViewGroup emptyState = findViewById(R.id.emptyState);
        boolean hasCards = cards.size() > 0;
        // Убрать empty state
        if (hasCards & (emptyState.getVisibility() != View.INVISIBLE)) {
            emptyState.getChildAt(1).animate().alpha(0).setDuration(500).start();
            emptyState.getChildAt(0).animate().alpha(0).setDuration(350).start();
            emptyState.getChildAt(0).animate().scaleX(0).scaleY(0).setDuration(500)
                    .setListener(NotificationUtils.createAnimatorEndListener(new EditorHideEmptyStateAction(emptyState)))
                    .setInterpolator(new FastOutSlowInInterpolator()).start();
        }
        // Показать empty state и подсказку
        else if (cards.size() == 0 & emptyState.getVisibility() != View.VISIBLE) {
            emptyState.setVisibility(View.VISIBLE);
            emptyState.getChildAt(1).animate().alpha(1).setDuration(500).start();
            emptyState.getChildAt(0).animate().scaleX(1).scaleY(1).alpha(1).setDuration(500)
                    .setListener(NotificationUtils.createAnimatorEndListener(new EditorClearChildAnimationAction(emptyState)))
                    .setInterpolator(new FastOutSlowInInterpolator()).start();
        }
    }

    /**
     * INVISIBLE, not GONE, is the state refreshEmptyState tests before hiding again.
     */
    public static void hideEmptyState(ViewGroup emptyState) {
        emptyState.getChildAt(0).clearAnimation();
        emptyState.setVisibility(View.INVISIBLE);
    }

    public static void clearChildAnimation(ViewGroup emptyState) {
        emptyState.getChildAt(0).clearAnimation();
    }

    /**
     * The FAB adds an empty, unchecked top-level card at findInsertIndex, which puts it before the
     * trailing checked block.
     */
    public View.OnClickListener fabClickListener = (v) -> addCard(findInsertIndex(), "", false, false, 0);
    /**
     * Cards can be dragged in any direction and swiped left or right. The callback keeps this
     * activity as its editor.
     */
    public ItemTouchHelper.SimpleCallback touchCallback = new TodoDragSwipeCallback(this,
            ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END,
            ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);

    /**
     * Moves a whole group to the end through adapter.moveToEnd when the parent is unchecked, has
     * at least one subtask, and all its subtasks are checked. For example, an unchecked parent at
     * 2 with checked subtasks at 3 and 4 gives a subtaskEnd of 4, and the group moves. A -1 from
     * findGroupEnd, for a parent that is the last card, does nothing.
     */
    public void maybeCollapseGroup(int parentIndex) {
        int subtaskEnd = findGroupEnd(parentIndex);

        if (subtaskEnd == -1) return;

        boolean allSubtasksChecked = true;
        boolean moreSubtasksThanParent = subtaskEnd - parentIndex >= 1 &
                !cards.get(parentIndex).checked;

        for (int i = parentIndex + 1; i <= subtaskEnd; i++) {
            if (!cards.get(i).checked) {
                allSubtasksChecked = false;
                break;
            }
        }

        if (allSubtasksChecked & moreSubtasksThanParent)
            adapter.moveToEnd(parentIndex);
    }

    /**
     * Refreshes the parent and its subtasks together, or only the parent when it has none. A
     * notify that throws, as RecyclerView does while it is computing a layout or scrolling, is
     * retried once 10ms later.
     */
    public void applyGroupAction(int parentIndex) {
        int subtaskEnd = findGroupEnd(parentIndex);
        if (subtaskEnd - parentIndex > 0 & subtaskEnd != -1) {
            Function0 action = new EditorNotifyRangeChangedAction(parentIndex, subtaskEnd);
            try {
                action.invoke();
            } catch (Exception e) {
                // Повторить позже, если RecyclerView сейчас занят
                NotificationUtils.waitAndRun(10, new EditorRunSilentlyAction(action));
            }
        } else {
            Function0 action = new EditorNotifyItemChangedAction(parentIndex);
            try {
                action.invoke();
            } catch (Exception e) {
                NotificationUtils.waitAndRun(10, new EditorRunSilently2Action(action));
            }
        }
    }

    /**
     * The count is inclusive; for example, parent 2 with subtasks to 4 refreshes 3 rows.
     */
    public static void notifyRangeChanged(int parentIndex, int subtaskEnd) {
        adapter.notifyItemRangeChanged(parentIndex, subtaskEnd - parentIndex + 1);
    }

    public static void notifyItemChangedAt(int parentIndex) {
        adapter.notifyItemChanged(parentIndex);
    }

    /**
     * Invokes the action and ignores a second failure.
     */
    public static void runSilently(Function0 action) {
        try {
            action.invoke();
        } catch (Exception e1) {
        }
    }

    /**
     * Opens the premium screen instead when adapter.canAddItem is false. The new itemId is
     * max(size, largest itemId + 1): itemIds 0, 5 and 2 in a 3-card list give max(3, 6) = 6, and
     * an empty list gives 1. The pendingId comes from the InnerCount counter, default 1.
     */
    public void addCard(int index, String text, boolean checked, boolean isSubtask, int parentId) {
        if (adapter.canAddItem()) {
            int cardIndex = externalIndex;
            int count = 0;
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).itemId > count) {
                    count = cards.get(i).itemId;
                }
            }
            count = Math.max(cards.size(), count + 1);
            int pendingIndex = innerCountPrefs.getInt("InnerCount", 1);
            long timeCreated = System.currentTimeMillis();

            TDLInnerCard card = new TDLInnerCard(
                    cardIndex, count, text, "", "",
                    checked, false, pendingIndex,
                    timeCreated, isSubtask, parentId);

            cards.add(index, card);

            adapter.notifyItemInserted(index);
            // A subtask also refreshes the row above it, which is its parent or a sibling.
            if (isSubtask)
                adapter.notifyItemChanged(index - 1);

            refreshEmptyState();

            // Запуск скролла после отрисовки карточки
            Callback scroller = () -> {
                scrollAndFocus(index);
            };
            (new Thread(() -> {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                this.runOnUiThread(() -> scroller.run());
            })).start();

            // Advancing the counter gives the next card a different pendingId, and so a different
            // reminder id.
            innerCountPrefs.edit().putInt("InnerCount", innerCountPrefs.getInt("InnerCount", 1) + 1).apply();

            dataSyncManager.queueIndexesSync();
            createdCount++;
        } else {
            openPremium("TODOS");
        }
    }

    public void addCompleted(int count) {
        completedCount += count;
    }

    public void scrollAndFocus(int pos) {
        recyclerView.scrollToPosition(pos);
        final Callback focuser = () -> {
            focusCardWhenVisible(pos);
        };
        (new Thread(() -> {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.runOnUiThread(() -> focuser.run());
        })).start();
    }


    /**
     * Returns the last index of the subtask run right after startIndex: startIndex itself when the
     * next card is top-level, and -1 when startIndex is the last card. For example, [P, s, s, Q]
     * gives findGroupEnd(0) = 2 and findGroupEnd(3) = -1.
     */
    public final int findGroupEnd(int startIndex) {
        int result = -1;
        if (startIndex + 1 < cards.size()) {
            for (int i = startIndex + 1; i < cards.size(); i++) {
                if (!cards.get(i).isSubtask) {
                    result = i - 1;
                    break;
                }
                result = i;
            }
        }
        return result;
    }

    /**
     * Returns the first position whose itemId matches, or -1.
     */
    public int findIndexByInternal(int internalIndex) {
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).itemId == internalIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With an empty list, or a last card that is unchecked, the new card goes at the end.
     * Otherwise it goes before the first checked top-level card: [A, B, C checked] gives 2, and an
     * all-checked list gives 0. It also goes after a subtask run that is followed by the end or by
     * a checked card: [A, a1 subtask, B checked] gives 2.
     */
    public final int findInsertIndex() {
        int lastIndex;
        if (cards.size() > 0 && cards.get(cards.size() - 1).checked) {
            lastIndex = 0;
            for (int i = 0; i < cards.size(); i++) {
                if (!cards.get(i).isSubtask) {
                    if (cards.get(i).checked) {
                        if (i > 0) lastIndex++;
                        break;
                    }
                } else {
                    i = findSubtaskEnd(i);
                    if (i + 1 > cards.size() - 1 || cards.get(i + 1).checked) return i + 1;
                }
                lastIndex = i;
            }
        } else {
            lastIndex = cards.size();
        }
        return lastIndex;
    }

    /**
     * Unlike findGroupEnd, the scan starts at parentIndex itself. It gives the last index of the
     * subtask run starting there, or parentIndex - 1 when that card is top-level. For example, in
     * [P, s, s, Q] it gives 2 for index 1 and -1 for index 0; a run reaching the end gives size -
     * 1.
     */
    public int findSubtaskEnd(int parentIndex) {
        int result = -1;
        for (int i = parentIndex; i < cards.size(); i++) {
            if (!cards.get(i).isSubtask) {
                result = i - 1;
                break;
            }
            result = i;
        }
        return result;
    }

    /**
     * The ActiveTDL flag is true only between onStart and onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences.Editor editor = getSharedPreferences("ActiveTDL", MODE_PRIVATE).edit();
        editor.putBoolean("ActiveTDL", true).apply();

    }

    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences.Editor editor = getSharedPreferences("ActiveTDL", MODE_PRIVATE).edit();
        editor.putBoolean("ActiveTDL", false).apply();

        focusIndex = 0;
    }

    /**
     * Count excludes cards for which adapter.hasSubtasks is true; 5 cards with one such parent
     * give 4. CheckedCount likewise subtracts checked parents. CREATED and MODIFIED both receive
     * the current time.
     */
    public final void saveTodos(boolean deleteFromDb) {
        mainPrefs.edit().putString("Name", nameText.getText().toString().trim()).apply();
        mainPrefs.edit().putBoolean("DELETE_ITEM", deleteFromDb).apply();
        sentNamePrefs.edit().putBoolean("SentTDLName", true).apply();

        int count = 0;
        int countNoSub = cards.size();
        for (int i = 0; i < cards.size(); i++) {
            if (adapter.hasSubtasks(i)) count++;
        }
        countNoSub = countNoSub - count;

        mainPrefs.edit().putInt("Count", countNoSub).apply();
        mainPrefs.edit().putBoolean("Edit", editMode).apply();
        long timeModified = System.currentTimeMillis();
        mainPrefs.edit().putLong("CREATED", timeModified).apply();
        mainPrefs.edit().putLong("MODIFIED", timeModified).apply();

        mainPrefs.edit().putInt("EXTERNAL_ID", externalIndex).apply();
        int checkedCount = 0;
        // Reset first, so HAS_ALARM ends true only if some card has hasAlarm set.
        mainPrefs.edit().putBoolean("HAS_ALARM", false).apply();
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).checked) checkedCount++;
            if (cards.get(i).hasAlarm) mainPrefs.edit().putBoolean("HAS_ALARM", true).apply();
        }
        count = 0;
        for (int i = 0; i < cards.size(); i++) {
            if (adapter.hasSubtasks(i) & cards.get(i).checked) {
                count++;
            }
        }
        checkedCount = checkedCount - count;
        mainPrefs.edit().putInt("CheckedCount", checkedCount).apply();

        // itemId becomes the list position, and each subtask's parentId becomes its parent's new
        // itemId. For example, a parent at 3 with subtasks at 4 and 5 gives both subtasks
        // parentId 3. This must run before the rows are written from these fields.
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).itemId = i;
            if (adapter.hasSubtasks(i)) {
                for (int j = i + 1; j <= findSubtaskEnd(i + 1); j++) {
                    cards.get(j).parentId = cards.get(i).itemId;
                }
            }
        }

        // In edit mode the existing TDLO row gets the new count, time and name, and sorted becomes
        // "true", so later loads skip moving checked cards to the end.
        if (editMode) {
            orderDb = openOrCreateDatabase("TDLODB", MODE_PRIVATE, null);
            ContentValues cv = new ContentValues();
            cv.put("count", String.valueOf(countNoSub));
            cv.put("time_modified", String.valueOf(timeModified));
            cv.put("name", nameText.getText().toString().trim());
            cv.put("sorted", String.valueOf(true));
            orderDb.update("TDLO", cv, "index_ext = ?", new String[]{String.valueOf(externalIndex)});
            orderDb.close();
            dataSyncManager.queueTodosSync();
        }

        // The list's rows are deleted and reinserted, one per card, in card order. If anything
        // throws before setTransactionSuccessful, endTransaction rolls back and the old rows
        // remain.
        itemDb = openOrCreateDatabase("TDLIDB", MODE_PRIVATE, null);
        itemDb.beginTransaction();
        try {
            itemDb.delete("TDLI", "external_index = ?", new String[]{String.valueOf(externalIndex)});
            for (int i = 0; i < cards.size(); i++) {
                ContentValues cv = new ContentValues();
                cv.put("external_index", externalIndex);
                cv.put("internal_index", String.valueOf(cards.get(i).itemId));
                cv.put("note", cards.get(i).name);
                cv.put("date", cards.get(i).date);
                cv.put("time", cards.get(i).time);
                cv.put("checked", String.valueOf(cards.get(i).checked));
                cv.put("has_alarm", String.valueOf(cards.get(i).hasAlarm));
                // pending_id holds pendingId, which is the id passed to cancel.
                cv.put("pending_id", String.valueOf(cards.get(i).pendingId));
                cv.put("time_created", String.valueOf(cards.get(i).createdTime));
                cv.put("time_modified", timeModified);
                cv.put("is_subtask", String.valueOf(cards.get(i).isSubtask));
                cv.put("parent_task", cards.get(i).parentId);
                itemDb.insert("TDLI", null, cv);

                // A reminder needs hasAlarm plus a non-empty time and date. When
                // deleteFromDb is true such cards are neither scheduled nor cancelled. Every other
                // card has its reminder cancelled.
                if (cards.get(i).hasAlarm & cards.get(i).time.length() != 0
                        & cards.get(i).date.length() != 0) {
                    if (!deleteFromDb) {
                        TodoReminderKt.schedule(this,
                                TodoReminderKt.buildTodoContent(cards.get(i), nameText.getText().toString()));
                        try {
                            FlurryAgent.logEvent("TODO_REMINDER_SET");
                        } catch (Exception e) {
                        }
                    }
                } else
                    TodoReminderKt.cancel(this, cards.get(i).pendingId, false);
            }
            itemDb.setTransactionSuccessful();
        } finally {
            itemDb.endTransaction();
            itemDb.close();
        }

        dataSyncManager.queueInnerTodosSync();

        for (int i = 0; i < pendingCancelIds.size(); i++) {
            TodoReminderKt.cancel(this, pendingCancelIds.get(i), true);
        }

        if (completedCount > 0) {
            FlurryLogger.logEvent("TODO_STATS", "TODO_COMPLETED", String.valueOf(completedCount));
            if (cards.size() != 0 && cards.get(0).checked) {
                try {
                    FlurryAgent.logEvent("TODOLIST_COMPLETED");
                } catch (Exception e) {
                }
            }
        }
        if (createdCount > 0)
            FlurryLogger.logEvent("TODO_STATS", "TODO_CREATED", String.valueOf(createdCount));

        if (deleteFromDb) {
            TodoFragment.skipEmptyCheck = false;
        }
        restartActivity(MainActivity.class, 2);
    }

    /**
     * Wraps saveTodos(true) with a Unit result for callers that expect one.
     */
    public Unit saveWithDelete() {
        saveTodos(true);
        return null;
    }

    /**
     * The first back press closes an open adapter popup. Otherwise the list is saved;
     * super.onBackPressed is never called, so the default back handling does not run.
     */
    @Override
    public void onBackPressed() {
        if (adapter.popup != null && adapter.popup.isShowing()) {
            adapter.popup.dismiss();
            return;
        }
        saveTodos(false);
    }
}
