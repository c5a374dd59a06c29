/*
 * Runs a dialog-styled screen for creating or editing a note with a title, text, colour, an
 * optional reminder date and time, and optional repetition. onCreate binds the views and wires the
 * listeners. It then fills the fields from the launching intent's extras in edit mode, or from a
 * saved Bundle after recreation. The date and time pickers write back into the year, month, day,
 * hour and minute fields through two listeners built in the constructor. On each layout pass the
 * settings block moves between a container inside the scroll area and one pinned below it,
 * depending on keyboard state and available height. Back press or deletion ends in saveNote, which
 * writes the note to shared preferences and calls restartActivity with MainActivity.
 */
package com.gd.aiwnext.deal;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gd.aiwnext.deal.Support.Views.SEditText;

import app.alarm.NotificationUtils;
import app.alarm.IntervalParserKt;
import app.alarms.BaseAppActivity;

import java.util.Calendar;

import kotlin.Unit;

/**
 * Handles clicks on the date and time fields itself; every other control gets a lambda in
 * onCreate.
 */
public class NotesEditor extends BaseAppActivity implements View.OnClickListener {

    /**
     * repeating tells whether the note repeats, and hasDateTime whether the reminder section is
     * switched on; the activator rows toggle both, and both survive recreation.
     */
    public boolean repeating, hasDateTime;
    /**
     * month is zero-based, like Calendar and DatePicker. color is a code from 0 to 5 that
     * selectColor sets and updateColorPreview maps to a colour resource.
     */
    public int year, month, day, hour, minute, color;
    public TimePickerDialog.OnTimeSetListener timeSetListener;
    public DatePickerDialog.OnDateSetListener dateSetListener;
    public ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    /**
     * For edits this comes from the "Running" string extra, and Boolean.valueOf turns anything but
     * "true" (ignoring case) into false. New notes start true. saveNote may switch it back on.
     */
    public boolean running;
    /**
     * Keys for the values that onSaveInstanceState writes and onCreate reads back.
     */
    public String dateTimeKey = "DateTime";
    public String repeatKey = "Repeat";
    public String dateIsSetKey = "DateIsSet";
    public String timeIsSetKey = "TimeIsSet";
    public String hourKey = "Hour";
    public String minuteKey = "Minute";
    public String dayKey = "Day";
    public String monthKey = "Month";
    public String yearKey = "Year";
    public String colorKey = "Color";
    public EditText noteText, dateText, timeText;
    public PopupWindow colorPopup;
    public ArrayAdapter<CharSequence> repeatAdapter;
    public SharedPreferences settingsPrefs;
    public boolean saved = false;
    /**
     * saveNote writes this into the "DialogPref" preferences as DialogBoolean; no code here
     * changes it.
     */
    public boolean showDialogPref = true;
    public TextView titleView;
    public String noteValue, intervalValue;
    public EditText titleText;
    public SEditText intervalText;
    public AppCompatSpinner repeatSpinner;
    public LinearLayout repeatActivator, dateTimeActivator;
    public AppCompatImageView bellIcon, repeatIcon;
    /**
     * These are kept across recreation under their own Bundle keys. For new notes they start as
     * empty strings and the default spinner label.
     */
    public String initialInterval, initialDate, initialTime, initialRepeat;
    public TextView repeatText;
    public View intervalCover;
    public boolean isEdit;
    /**
     * Each becomes true once its picker returns a value, or at start in edit mode when the
     * matching text field is filled.
     */
    public boolean timeSet = false, dateSet = false;
    @BindView(R.id.bottomSettingsContainer)
    public FrameLayout bottomContainer;
    @BindView(R.id.colorPreview)
    public View colorPreview;
    @BindView(R.id.colorSettings)
    public ImageView colorSettings;
    @BindView(R.id.linksRecyclerView)
    public RecyclerView linksView;
    @BindView(R.id.contentSettingsContainer)
    public FrameLayout mainContainer;
    @BindView(R.id.optionsNote)
    public AppCompatImageView optionsNote;
    @BindView(R.id.scrollView)
    public ScrollView scrollView;
    @BindView(R.id.settingsView)
    public LinearLayout settingsView;
    @BindView(R.id.textsView)
    public LinearLayout textsView;

    /**
     * The constructor only builds listeners. The views they touch are looked up later in onCreate,
     * so none of the listeners may run before that.
     */
    public NotesEditor() {
        // Runs on each layout pass of the decor view, once it is registered after onCreate's first
        // layout.
        globalLayoutListener = () -> {
            rearrangeLayout();
            scheduleLayoutUpdate();
        };
        timeSetListener = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker picker, int hourOfDay, int minuteOfHour) {
                hour = hourOfDay;
                minute = minuteOfHour;
                // The last argument is read from dealStore with default 0; onCreate passes the
                // same value to formatTimeString.
                timeText.setText(NotificationUtils.formatTime(NotesEditor.this, hourOfDay, minuteOfHour, dealStore.get("IS_24_HOUR_FORMAT", 0)));
                timeSet = true;
            }
        };
        dateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker picker, int selectedYear, int selectedMonth, int selectedDay) {
                year = selectedYear;
                month = selectedMonth;
                day = selectedDay;
                // Shows the localized Today or Tomorrow label instead of the numeric date when
                // NotificationUtils reports a match.
                if (NotificationUtils.isToday(selectedDay, selectedMonth, selectedYear)) {
                    dateText.setText(getResources().getString(R.string.Today));
                } else if (NotificationUtils.isTomorrow(selectedDay, selectedMonth, selectedYear)) {
                    dateText.setText(getResources().getString(R.string.Tomorrow));
                } else {
                    dateText.setText(NotificationUtils.formatDate(selectedDay, selectedMonth, selectedYear));
                }
                dateSet = true;
            }
        };
    }

    /**
     * layoutState holds the latest rearrangeLayout result: 1 means keyboard open and content fits,
     * 2 keyboard open and it does not, 3 keyboard closed and it fits, 4 keyboard closed and it
     * does not. lastLayoutState holds the previous pass.
     */
    public int layoutState, lastLayoutState;
    /**
     * Gate that lets scheduleLayoutUpdate act at most once per 30 ms window.
     */
    public boolean layoutPending = true;
    public final void scheduleLayoutUpdate() {
        // Changing the minimum height causes another layout pass, which calls this method again;
        // the gate stops that from repeating on every pass.
        if(layoutPending){
            layoutPending = false;
            ViewGroup.MarginLayoutParams titleLayoutParams = (ViewGroup.MarginLayoutParams)titleText.getLayoutParams();
            ViewGroup.MarginLayoutParams noteLayoutParams = (ViewGroup.MarginLayoutParams)noteText.getLayoutParams();
            ViewGroup.MarginLayoutParams linksLayoutParams = (ViewGroup.MarginLayoutParams)linksView.getLayoutParams();
            ViewGroup.MarginLayoutParams mainContainerLayoutParams = (ViewGroup.MarginLayoutParams)mainContainer.getLayoutParams();
            // The note field's minimum height is whatever remains of the scroll view after the
            // title, the margins, the main settings container and 10 dp. Example: scroll 1000 px,
            // title 100, top margins of 10 each, links margins 5+5, container 300, and 10 dp = 30
            // px give 1000-100-10-10-10-10-300-30 = 530 px.
            int minHeight = scrollView.getMeasuredHeight() - titleText.getMeasuredHeight() - titleLayoutParams.topMargin - noteLayoutParams.topMargin -
                    (linksLayoutParams.topMargin + linksLayoutParams.bottomMargin) - mainContainerLayoutParams.topMargin - mainContainer.getMeasuredHeight() - (int)NotificationUtils.dpToPx(this, 10f);
            noteText.setMinHeight(minHeight);
            // Reopens the gate after 30 ms; the lambda returns null to satisfy the Kotlin Unit
            // return type.
            NotificationUtils.waitAndRun(30L, () -> {
                layoutPending = true;
                return null;
            });
        }
    }

    /**
     * Posts showColorPopup after 50 ms. showColorPopup calls back here while the popup is showing,
     * so the popup keeps being repositioned against colorSettings.
     */
    public final void scheduleColorPopupUpdate(){
        new Handler().postDelayed(this::showColorPopup, 50L);
    }

    /**
     * The settings view sits in one of the two containers. Each move acts only when the source
     * container holds exactly one child, so calling it when the view is already in place does
     * nothing.
     */
    public final void moveToBottom() {
        //means it is in main container
        if(mainContainer.getChildCount() == 1){
            View settingsView = mainContainer.getChildAt(0);
            // The view must leave its current parent before addView, which throws for a child that
            // still has a parent.
            mainContainer.removeView(settingsView);
            bottomContainer.addView(settingsView);
        }
    }

    public final void moveToMain() {
        //means it is in bottom container
        if(bottomContainer.getChildCount() == 1){
            View settingsView = bottomContainer.getChildAt(0);
            bottomContainer.removeView(settingsView);
            mainContainer.addView(settingsView);
        }
    }

    /**
     * Chooses the container for the settings view from the keyboard state and the available
     * height.
     */
    public final void rearrangeLayout(){
        Rect rectangle = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rectangle);
        // Decor height minus the visible frame is the part hidden by the soft keyboard or other
        // insets; above 50 dp the keyboard is treated as open.
        int heightDiff = getWindow().getDecorView().getHeight() - rectangle.height();

        // Settings height counts only while the view sits in the main container, since only there
        // does it take space inside the scroll view.
        int settingsHeight =  mainContainer.getChildCount() == 0 ? 0 : settingsView.getHeight();
        float space = NotificationUtils.dpToPx(this, 20f);
        if(heightDiff > NotificationUtils.dpToPx(this, 50f)){
            //keyboard open
            boolean enoughSpace = textsView.getHeight() + space + settingsHeight <= scrollView.getHeight();
            layoutState = enoughSpace ? 1 : 2;
        }else{
            //keyboard closed
            boolean enoughSpace = textsView.getHeight() + space + settingsHeight <= scrollView.getHeight();
            layoutState = enoughSpace ? 3 : 4;
        }

        if(layoutState == 1){
            // When the keyboard opens, the view moves down only if it is not there yet and the
            // previous pass was not state 3.
            if(bottomContainer.getChildCount() == 0 && lastLayoutState != 3) {
                //keep the interval field focused after moving the settings view
                boolean hasFocus = intervalText.hasFocus();
                moveToBottom();
                if(hasFocus) intervalText.requestFocus();
            }
        }else if(layoutState == 2){
            // Moves the view back into the scroll area only on the first pass that enters state 2.
            if(mainContainer.getChildCount() == 0 && lastLayoutState != 2) {
                boolean hasFocus = intervalText.hasFocus();
                moveToMain();
                if(hasFocus) intervalText.requestFocus();
            }
        }else if(layoutState == 3){
            // With the keyboard closed, the view goes to whichever container fits, without
            // checking the previous state.
            if(bottomContainer.getChildCount() == 0)
                moveToBottom();
        }else if(layoutState == 4){
            if(mainContainer.getChildCount() == 0) moveToMain();
        }
        // Remembered so the next pass can tell a transition from a repeat.
        lastLayoutState = layoutState;
    }

    /**
     * Greys out or restores the reminder row. When enabling with clickTextView true and no date
     * shown yet, it also opens the date picker through dateText's click listener.
     */
    public final void setDateState(Boolean enabled, Boolean clickTextView){
        if(!enabled){
            bellIcon.setImageResource(R.drawable.notes_bell_inactive);
            // The 60 prefix adds an alpha byte to the same grey, so the disabled texts are drawn
            // translucent.
            timeText.setTextColor(Color.parseColor("#603c3c3c"));
            timeText.setHintTextColor(Color.parseColor("#603c3c3c"));
            dateText.setTextColor(Color.parseColor("#603c3c3c"));
            dateText.setHintTextColor(Color.parseColor("#603c3c3c"));
        }else {
            bellIcon.setImageResource(R.drawable.notes_bell_active);
            timeText.setTextColor(Color.parseColor("#3c3c3c"));
            timeText.setHintTextColor(Color.parseColor("#3c3c3c"));
            dateText.setTextColor(Color.parseColor("#3c3c3c"));
            dateText.setHintTextColor(Color.parseColor("#3c3c3c"));
            // The non-short-circuit & evaluates both sides. The click goes through onClick to
            // showPicker(1).
            if(clickTextView & dateText.getText().toString().isEmpty()){
                dateText.callOnClick();
            }
        }
    }

    /**
     * Uses the given view only for its window token, so any attached view of this window works.
     */
    public final void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Opens the interval field for typing only when date and time are both chosen and the reminder
     * is on, turning repetition on first if needed. Otherwise clicking the repeat row shows the
     * date-and-time message.
     */
    public void onIntervalClick(View view){
        if(dateSet & timeSet & hasDateTime){
            if(!repeating) {
                repeatActivator.callOnClick();
            }
            intervalCover.setVisibility(View.GONE);
            intervalText.setEnabled(true);
            intervalText.requestFocus();
            // Puts the cursor after the existing text.
            intervalText.setSelection(intervalText.getText().toString().length());
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(intervalText, InputMethodManager.SHOW_IMPLICIT);
        }else {
            repeatActivator.callOnClick();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open colour popup; only a later press saves.
        if(colorPopup != null && colorPopup.isShowing()){
            colorPopup.dismiss();
        }else {
            // saveNote may stop early with a message when only one of date and time is filled.
            saveNote(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Both fields route through showPicker, which hides the keyboard and turns the reminder
        // section on first.
        switch (view.getId()) {
            case R.id.NoteDatePicker:
                showPicker(1);
                break;
            case R.id.NoteTimePicker:
                showPicker(2);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setTheme(App.instance.coloredStatusThemeStyle);
        setFinishOnTouchOutside(false);
        // requestWindowFeature has to come before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.notes_dialog);
        // Fills the @BindView fields; the other views are looked up one by one below.
        ButterKnife.bind(this);

        settingsPrefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        repeatActivator = findViewById(R.id.repeatActivator);
        dateTimeActivator = findViewById(R.id.dateTimeActivator);
        bellIcon = findViewById(R.id.bell);
        repeatIcon = findViewById(R.id.repeating);
        repeatText = findViewById(R.id.repeat);
        repeatSpinner = findViewById(R.id.spinner);
        // Starts with the inactive spinner styling; setRepeatState swaps the adapter whenever
        // repetition is toggled.
        repeatAdapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.repeatinterval, R.layout.spinner_item_inactive);
        repeatAdapter.setDropDownViewResource(R.layout.spinner_dropdown_inactive);
        repeatSpinner.setBackground((getResources().getDrawable(R.drawable.spinner_inactive)));
        repeatSpinner.setAdapter(repeatAdapter);
        repeatAdapter.notifyDataSetChanged();
        noteText = findViewById(R.id.NoteText);
        titleText = findViewById(R.id.noteTitle);
        titleText.setFilters(new InputFilter[] {
                (source, start, end, dest, dstart, dend) -> {
                    // A newline typed at the end of the title is swallowed and moves focus to the
                    // note text. Returning null keeps any other input unchanged.
                    if(titleText.getSelectionStart() == titleText.getText().toString().length() && source.toString().endsWith("\n")){
                        noteText.requestFocus();
                        return "";
                    }
                    return null;
                }
        });
        intervalText = findViewById(R.id.interval);
        intervalCover = findViewById(R.id.intervalCover);
        dateText = findViewById(R.id.NoteDatePicker);
        timeText = findViewById(R.id.NoteTimePicker);
        titleView = findViewById(R.id.title);

       // The flags are restored before the listeners exist. setDateState and setRepeatState
       // therefore get false for clickTextView, so they only restyle.
       if(savedInstanceState != null){
            timeSet = savedInstanceState.getBoolean(timeIsSetKey);
            dateSet = savedInstanceState.getBoolean(dateIsSetKey);
            hasDateTime = savedInstanceState.getBoolean(dateTimeKey);
            color = savedInstanceState.getInt(colorKey);
            setDateState(hasDateTime, false);
            repeating = savedInstanceState.getBoolean(repeatKey);
            setRepeatState(repeating, false);
        }

        // Edit mode is signalled by the boolean extra DO; the other extras below are read only in
        // edit mode.
        isEdit = getIntent().getBooleanExtra("DO", false);
        if(isEdit) {
            running = Boolean.valueOf(getIntent().getStringExtra("Running"));
            titleView.setText(getResources().getString(R.string.EditNote));
        } else {
            running = true;
            titleView.setText(getResources().getString(R.string.NewNote));
        }

        dateText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        // Gaining focus also opens the matching picker, not only a click.
        timeText.setOnFocusChangeListener((view, hasFocus) -> {
            if(hasFocus){
                showPicker(2);
            }
        });
        dateText.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus){
                showPicker(1);
            }
        });
        // Toggling repetition needs the reminder on and both date and time set; otherwise a
        // message is shown. Turning repetition off also brings the interval cover back.
        repeatActivator.setOnClickListener(view -> {
            if (hasDateTime) {
                if(!timeSet | !dateSet){
                    snackbarManager.show(getResources().getString(R.string.SetDateAndTime), getWindow().getDecorView().findViewById(android.R.id.content));
                }else {
                    repeating = !repeating;
                    if(!repeating){
                        intervalCover.setVisibility(View.VISIBLE);
                    }
                }
                // Runs even after the message, with true, so enabling repetition with an empty
                // interval opens the field through the cover click.
                setRepeatState(repeating, true);
            } else {
                snackbarManager.show(getResources().getString(R.string.SetDateAndTime), getWindow().getDecorView().findViewById(android.R.id.content));
            }
        });
        // Switching the reminder section also switches repetition off, because repetition depends
        // on a date and time.
        dateTimeActivator.setOnClickListener(view -> {
            hideKeyboard(noteText);
            hasDateTime = !hasDateTime;
            if(repeating){
                repeating = false;
                setRepeatState(repeating, false);
                intervalCover.setVisibility(View.VISIBLE);
            }
            setDateState(hasDateTime, true);
        });
        // The cover sits over the disabled interval field and catches its taps; the repeat label
        // forwards its taps to the cover.
        intervalCover.setOnClickListener(this::onIntervalClick);
        repeatText.setOnClickListener(view -> {
            intervalCover.callOnClick();
        });
        // The field stays disabled until onIntervalClick enables it, and the Enter key below
        // disables it again.
        intervalText.setEnabled(false);
        intervalText.setOnKeyListener((v, keyCode, event) -> {
            // Returning false lets the field still handle the key.
            if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                hideKeyboard(v);
                intervalText.setEnabled(false);
                intervalCover.setVisibility(View.VISIBLE);
            }
            return false;
        });
        if(isEdit) {
            String title = getIntent().getStringExtra("TITLE");
            String note = getIntent().getStringExtra("NoteData");
            String interval = getIntent().getStringExtra("Interval");
            String date = getIntent().getStringExtra("Date");
            String time = getIntent().getStringExtra("Time");
            String repeat = getIntent().getStringExtra("intpicker");
            // Intent values are used only on a fresh start; after recreation the Bundle values
            // read earlier are kept.
            if(savedInstanceState == null) color = getIntent().getIntExtra("COLOR", 0);

            if (savedInstanceState == null) {
                noteText.setText(note);
                titleText.setText(title);
            }
            if (savedInstanceState == null) {
                // An interval that parses to 0 means no repetition; any other value fills the
                // field and turns repetition on.
                int intInterval = IntervalParserKt.parseInterval(this, interval);
                if(intInterval != 0){
                    intervalText.setText(String.valueOf(intInterval));
                    repeating = true;
                }else {
                    intervalText.setText("");
                }
            }
            // The initial values are snapshots compared in saveNote to decide whether a stopped
            // note runs again. After a rotation the fields are not yet restored, so the saved
            // snapshots are used.
            initialInterval = savedInstanceState == null ? intervalText.getText().toString() : savedInstanceState.getString("InitialInterval");
            if (savedInstanceState == null) {
                // The time extra is split on the colon, so "14:30" gives hour 14 and minute 30. An
                // empty string falls back to the current clock time.
                if(!time.isEmpty()) {
                    String[] times = time.split(":");
                    hour = Integer.parseInt(times[0]);
                    minute = Integer.parseInt(times[1]);
                }else {
                    final Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(System.currentTimeMillis());
                    hour = c.get(Calendar.HOUR_OF_DAY);
                    minute = c.get(Calendar.MINUTE);
                }
                if(!date.isEmpty()){
                    // The date extra is split on dots into day, month and year. The month is
                    // reduced by one to match zero-based Calendar months, so parts 5, 3 and a year
                    // give day 5 and month 2.
                    String[] dates = date.split("\\.");
                    day = Integer.parseInt(dates[0]);
                    month = Integer.parseInt(dates[1]) - 1;
                    year = Integer.parseInt(dates[2]);
                }
            } else {
                // After recreation the picked values come from the Bundle instead of the extras.
                hour = savedInstanceState.getInt(hourKey);
                minute = savedInstanceState.getInt(minuteKey);
                day = savedInstanceState.getInt(dayKey);
                month = savedInstanceState.getInt(monthKey);
                year = savedInstanceState.getInt(yearKey);
            }
            if (savedInstanceState == null) {
                if (NotificationUtils.isToday(day, month, year)) {
                    dateText.setText(getResources().getString(R.string.Today));
                } else if (NotificationUtils.isTomorrow(day, month, year)) {
                    dateText.setText(getResources().getString(R.string.Tomorrow));
                } else {
                    dateText.setText(date);
                }
                // The time text is built from the raw extra, not from hour and minute.
                timeText.setText(NotificationUtils.formatTimeString(this, time, dealStore.get("IS_24_HOUR_FORMAT", 0)));
            }
            initialDate = savedInstanceState == null ? dateText.getText().toString() : savedInstanceState.getString("InitialDate");
            initialTime = savedInstanceState == null ? timeText.getText().toString() : savedInstanceState.getString("InitialTime");
            if (savedInstanceState == null) {
                // A filled text field counts as set; only both together switch the reminder
                // section on.
                if (dateText.getText().toString().length() > 0) {
                    dateSet = true;
                }
                if (timeText.getText().toString().length() > 0) {
                    timeSet = true;
                }
                if(dateSet & timeSet){
                    hasDateTime = true;
                }
            }
            if (savedInstanceState == null) {
                setDateState(hasDateTime, false);
                setRepeatState(repeating, false);
            }
            if (savedInstanceState == null) {
                // A missing repeat extra selects the first spinner entry.
                if(repeat != null) {
                    repeatSpinner.setSelection(IntervalParserKt.parseUnit(this, repeat));
                } else {
                    repeatSpinner.setSelection(0);
                }
            } else {
                repeatSpinner.setSelection(savedInstanceState.getInt("SpinnerPosition"));
            }
           // The snapshot is taken after the selection, so it matches the spinner as shown.
           initialRepeat = savedInstanceState == null ? repeatSpinner.getSelectedItem().toString() : savedInstanceState.getString("InitialRepeat");
        } else {
            // New notes compare against empty snapshots, and their running flag is already true.
            initialDate = "";
            initialTime = "";
            initialInterval = "";
            initialRepeat = repeatSpinner.getSelectedItem().toString();
            if (savedInstanceState != null) {
                hour = savedInstanceState.getInt(hourKey);
                minute = savedInstanceState.getInt(minuteKey);
                day = savedInstanceState.getInt(dayKey);
                month = savedInstanceState.getInt(monthKey);
                year = savedInstanceState.getInt(yearKey);
            }
            if (savedInstanceState == null) {
                // A fresh new note starts with repetition off and focus in the note text, and the
                // keyboard is requested visible when that field gains focus.
                setRepeatState(false, false);
                noteText.setOnFocusChangeListener((view, hasFocus) -> {
                    if(hasFocus){
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }
                });
                noteText.requestFocus();
            }
        }
        // color is settled by now: from the intent, from the Bundle, or the default 0.
        updateColorPreview();
        // One-shot listener for the first layout. It places the settings view by comparing the
        // texts plus 20 dp with the scroll view height, removes itself, and hands later passes to
        // globalLayoutListener on the decor view.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float space = NotificationUtils.dpToPx(NotesEditor.this, 20f);
                if(textsView.getHeight() + space > scrollView.getHeight()){
                    moveToMain();
                }else {
                    moveToBottom();
                }
                scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(int id) {
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        if (id == 2) {
            // New notes open each picker at the current time or date, overwriting earlier picks;
            // edits open at the stored fields.
            if (!isEdit) {
                hour = c.get(Calendar.HOUR_OF_DAY);
                minute = c.get(Calendar.MINUTE);
            }
            return new TimePickerDialog(NotesEditor.this, App.instance.dialogThemeStyle, timeSetListener, hour, minute, NotificationUtils.is24HourFormat(this, dealStore));
        } else if (id == 1) {
            if (!isEdit) {
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH);
                day = c.get(Calendar.DAY_OF_MONTH);
            }
            DatePickerDialog dialog = new DatePickerDialog(NotesEditor.this, App.instance.dialogThemeStyle, dateSetListener, year, month, day);
            // The minimum is one second before now, so earlier days can't be chosen but the
            // current day still can.
            dialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000L);
            // The first day of the week is read from the Settings preferences.
            dialog.getDatePicker().setFirstDayOfWeek(NotificationUtils.getFirstDayOfWeek(settingsPrefs));
            return dialog;
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onPause() {
        super.onPause();
        noteText.clearFocus();
        intervalText.clearFocus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the flags, the picked date and time parts, the colour, the spinner position and
        // the four snapshots; onCreate reads them back under the same keys.
        super.onSaveInstanceState(outState);
        outState.putBoolean(repeatKey, repeating);
        outState.putBoolean(dateTimeKey, hasDateTime);
        outState.putBoolean(dateIsSetKey, dateSet);
        outState.putBoolean(timeIsSetKey, timeSet);
        outState.putInt(hourKey, hour);
        outState.putInt(minuteKey, minute);
        outState.putInt(dayKey, day);
        outState.putInt(monthKey, month);
        outState.putInt(yearKey, year);
        outState.putInt(colorKey, color);
        outState.putInt("SpinnerPosition", repeatSpinner.getSelectedItemPosition());
        outState.putString("InitialInterval", initialInterval);
        outState.putString("InitialDate", initialDate);
        outState.putString("InitialTime", initialTime);
        outState.putString("InitialRepeat", initialRepeat);
    }

    /**
     * Flags the item for deletion in the "Edit" preferences, then saves. With isDeleting true,
     * saveNote clears a half-filled date or time instead of stopping. Returns null as Kotlin Unit.
     */
    public Unit deleteNote() {
        getSharedPreferences("Edit", Context.MODE_PRIVATE).edit().putBoolean("DELETE_ITEM", true).apply();
        saveNote(true);
        return null;
    }

    public void selectColor(ImageView[] images, View view) {
        // Maps the tapped view's id to a colour code: none 0, yellow 1, red 2, green 3, blue 4,
        // any other id 5.
        color = view.getId() == R.id.colorNone ? 0 : view.getId() == R.id.colorRed ? 2 : view.getId() == R.id.colorYellow ? 1 : view.getId() == R.id.colorGreen ? 3 : view.getId() == R.id.colorBlue ? 4 : 5;
        updateColorPreview();
        // Only the tapped swatch keeps a check mark: the dark one at index 0, the light one
        // elsewhere.
        for (int i = 0; i < images.length; i++) {
            if (images[i].getId() != view.getId()) {
                images[i].setImageDrawable(null);
            } else if (i == 0) {
                images[i].setImageDrawable(getResources().getDrawable(R.drawable.notes_color_selected_dark));
            } else {
                images[i].setImageDrawable(getResources().getDrawable(R.drawable.notes_color_selected_light));
            }
        }
        colorPopup.dismiss();
    }

    public final void updateColorPreview(){
        GradientDrawable drawable = (GradientDrawable) colorPreview.getBackground();
        // Maps the code to a resource: 0 default, 1 yellow, 2 red, 3 green, 4 blue, anything else
        // purple. It recolours the preview's GradientDrawable background in place.
        drawable.setColor(getResources().getColor(color == 0 ? R.color.colorNoteDefault : color == 1 ? R.color.colorNoteYellow : color == 2 ? R.color.colorNoteRed : color == 3 ? R.color.colorNoteGreen : color == 4 ? R.color.colorNoteBlue : R.color.colorNotePurple));
    }

    public void showColorPopup(){
        int[] location1 = new int[2];
        colorSettings.getLocationOnScreen(location1);
        // Puts the popup's left edge 132 dp left of the icon's horizontal centre and its top 106
        // dp above the icon (110 minus 4), at a size of 155 by 110 dp.
        float x = location1[0] + colorSettings.getWidth() / 2 - NotificationUtils.dpToPx(this, 132f);
        float y = location1[1] - NotificationUtils.dpToPx(this, 110f) + NotificationUtils.dpToPx(this, 4f);
        colorPopup.update((int) x, (int) y,
                (int) NotificationUtils.dpToPx(this, 155f), (int) NotificationUtils.dpToPx(this, 110f));
        if(colorPopup != null && colorPopup.isShowing()){
            scheduleColorPopupUpdate();
        }
    }

    public final void setRepeatState(Boolean enabled, Boolean clickTextView) {
        // The position is captured first because setAdapter replaces the adapter and resets the
        // selection; it is restored at the end.
        int spinnerPosition = repeatSpinner.getSelectedItemPosition();
        if (!enabled) {
            repeatIcon.setImageResource(R.drawable.notes_repeat_inactive);
            repeatText.setTextColor(Color.parseColor("#603c3c3c"));
            intervalText.setTextColor(Color.parseColor("#603c3c3c"));
            // Turning repetition off also makes the interval field unable to take focus.
            intervalText.setFocusableInTouchMode(false);
            intervalText.setFocusable(false);
            repeatAdapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.repeatinterval, R.layout.spinner_item_inactive);
            repeatAdapter.setDropDownViewResource(R.layout.spinner_dropdown_inactive);
            repeatSpinner.setBackground((getResources().getDrawable(R.drawable.spinner_inactive)));
            repeatSpinner.setAdapter(repeatAdapter);
            repeatSpinner.setEnabled(false);
            intervalText.setClickable(false);
        } else {
            repeatIcon.setImageResource(R.drawable.notes_repeat_active);
            repeatText.setTextColor(Color.parseColor("#3c3c3c"));
            intervalText.setTextColor(Color.parseColor("#3c3c3c"));
            // Turning it on only restores touch focusability; onIntervalClick gives the focus
            // itself.
            intervalText.setFocusableInTouchMode(true);
            repeatAdapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.repeatinterval, R.layout.spinner_item_active);
            repeatAdapter.setDropDownViewResource(R.layout.spinner_dropdown_active);
            repeatSpinner.setBackground((getResources().getDrawable(R.drawable.spinner_active)));
            repeatSpinner.setAdapter(repeatAdapter);
            repeatSpinner.setEnabled(true);
            intervalText.setClickable(true);
            // With clickTextView true and no interval yet, the cover click opens the field for
            // typing.
            if(clickTextView & intervalText.getText().toString().isEmpty()) {
                intervalCover.callOnClick();
            }
        }
        repeatAdapter.notifyDataSetChanged();
        repeatSpinner.setSelection(spinnerPosition);
    }

    /**
     * Checks the date and time pair, writes the note to the "MAIN" preferences, sets flags in
     * other preference files, then calls restartActivity with MainActivity.
     */
    public final void saveNote(boolean isDeleting) {
        SharedPreferences.Editor sentSharedPreferencesEditor = getSharedPreferences("IsSentNotes", Context.MODE_PRIVATE).edit();
        SharedPreferences.Editor dialogPreferencesEditor = getSharedPreferences("DialogPref", Context.MODE_PRIVATE).edit();
        //date set without time, or time set without date
        String timeString = timeText.getText().toString();
        String dateString = dateText.getText().toString();
        // With the reminder on and only the date or only the time filled, saving stops with a
        // message. While deleting, both strings are cleared instead, so neither is stored.
        if (timeString.length() == 0 & dateString.length() != 0 & hasDateTime) {
            if (!isDeleting) {
                snackbarManager.show(getResources().getString(R.string.SetTime), getWindow().getDecorView().findViewById(android.R.id.content));
                return;
            } else {
                timeString = "";
                dateString = "";
            }
        } else if (timeString.length() != 0 & dateString.length() == 0 & hasDateTime) {
            if (!isDeleting) {
                snackbarManager.show(getResources().getString(R.string.SetDate), getWindow().getDecorView().findViewById(android.R.id.content));
                return;
            } else {
                timeString = "";
                dateString = "";
            }
        }
        noteValue = noteText.getText().toString().trim();
        // The stored intpicker value is the spinner position as text, or "0" without repetition.
        intervalValue = repeating ? String.valueOf(repeatSpinner.getSelectedItemPosition()) : "0";
        SharedPreferences.Editor editor = getSharedPreferences("MAIN", Context.MODE_PRIVATE).edit();
        editor.putString("TITLE", titleText.getText().toString().trim());
        editor.putString("note", noteValue);
        editor.putString("intpicker", intervalValue);
        // Date and time are each stored only when the other text is filled too, so both stay empty
        // unless the pair is complete. Time is written as hour:minute, so 14 and 30 give "14:30".
        editor.putString("date", hasDateTime && timeString.length() != 0 ? NotificationUtils.formatDate(day, month, year) : "");
        editor.putString("time", hasDateTime && dateString.length() != 0 ? hour + ":" + minute : "");
        editor.putInt("COLOR", color);
        // Creation time and order come straight from the intent and default to 0 when absent.
        editor.putLong("CREATED", getIntent().getLongExtra("CREATED", 0L));
        editor.putInt("ORDER_ID", getIntent().getIntExtra("ORDER_ID", 0));
        // The interval is parsed again from the field text, or is 0 without repetition.
        editor.putString("interval", String.valueOf(repeating ? IntervalParserKt.parseInterval(this, intervalText.getText().toString()) : 0));
        editor.putBoolean("repeat", repeating);
        // A stopped note runs again if anything differs from the snapshots: the date text, the
        // time text, the spinner label, or the interval. When not repeating, a non-empty initial
        // interval counts as a difference. The non-short-circuit | evaluates every comparison.
        if(!running){
            if(!dateText.getText().toString().equals(initialDate) | !timeText.getText().toString().equals(initialTime)
                    | !(repeating ? intervalText.getText().toString().equals(initialInterval) : "".equals(initialInterval)) | !repeatSpinner.getSelectedItem().toString().equals(initialRepeat)){
                running = true;
            }
        }
        editor.putBoolean("running", running);
        editor.apply();

        SharedPreferences.Editor editPrefsEditor = getSharedPreferences("Edit", Context.MODE_PRIVATE).edit();
        // Records whether this save came from an edit.
        editPrefsEditor.putBoolean("Edit", isEdit).apply();

        SharedPreferences.Editor dataBaseNotesEditor = getSharedPreferences("DataBaseNotes", Context.MODE_PRIVATE).edit();
        dataBaseNotesEditor.putBoolean("NotesDataBaseActivityDestroyed", false).apply();
        saved = true;
        sentSharedPreferencesEditor.putBoolean("SentBoolNotes", true);
        sentSharedPreferencesEditor.apply();
        dialogPreferencesEditor.putBoolean("DialogBoolean", showDialogPref);
        dialogPreferencesEditor.apply();
        // restartActivity comes from the base class; the second argument here is 0.
        restartActivity(MainActivity.class, 0);
    }

    /**
     * Type 1 shows the date dialog and type 2 the time dialog through onCreateDialog. Any other
     * value only hides the keyboard and may switch the reminder on.
     */
    public final void showPicker(int type) {
        hideKeyboard(noteText);
        // Switching the section on runs setDateState with clickTextView true, so with no date yet
        // the date picker opens too; for type 2 both dialogs can appear.
        if(!hasDateTime) dateTimeActivator.callOnClick();
        if (type == 1) {
            showDialog(1);
        } else if (type == 2) {
            showDialog(2);
        }
    }

}
