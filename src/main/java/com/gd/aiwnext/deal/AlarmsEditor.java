/*
 * Screen for creating or editing one alarm: its time, one of three modes (one-shot, weekly days,
 * or a rotation of up to four weeks), sound, preview volume, vibration, gentle wake-up and a
 * commentary. onCreate builds the views, then restores state either from the saved Bundle or, when
 * editing, from the "Alarms" table row whose pi matches the Index extra, and finally snapshots the
 * initial values. Click listeners edit the day strings and the week and current-week checks, and
 * each change ends in updatePrediction, which rewrites the "alarm in" text. Two Timers run off the
 * UI thread, one refreshing that text each minute and one highlighting today's day label. Saving
 * writes every value to the "ALARM_DATA" preferences, sets hand-off flags, and calls
 * restartActivity with MainActivity.
 */
package com.gd.aiwnext.deal;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.app.ActivityCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gd.aiwnext.deal.Support.Views.CompatSwitch;
import com.gd.aiwnext.deal.Support.Views.DayTextView;
import com.gd.aiwnext.deal.Support.Views.RadioLayout;
import com.gd.aiwnext.deal.Support.Views.SEditText;
import com.gd.aiwnext.deal.Support.Views.WeekPickTextView;
import com.gd.aiwnext.deal.Support.Views.WeekTextView;

import app.alarm.NotificationUtils;
import app.alarms.AlarmsFragment;
import app.alarms.BaseAppActivity;
import app.support.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

/**
 * dealStore and restartActivity are used here without being declared in this class, so they come
 * from the BaseAppActivity chain. Nearly all state is kept in public fields that the listeners,
 * the timer tasks and the static helpers near the end read and write directly.
 */
public class AlarmsEditor extends BaseAppActivity {
    public RelativeLayout soundLayout;
    /**
     * Hour and minute in 24-hour form, as Calendar.HOUR_OF_DAY and the time picker supply them.
     * When editing without a saved Bundle they stay 0 until the matching database row sets them.
     */
    public int hour;
    public int minute;

    public TextView soundNameText;
    public TextView advancedMondayText;
    public TextView timeText;
    public TextView advancedTuesdayText;
    public TextView repeatModeText;
    public TextView advancedWednesdayText;
    public TextView advancedThursdayText;
    public TextView advancedModeText;
    public TextView advancedFridayText;
    public TextView ordinaryModeText;
    public TextView advancedSaturdayText;
    public TextView predictionText;
    public TextView advancedSundayText;

    /**
     * Taken from the "Edit" extra. It chooses the title, whether the database row is loaded,
     * whether the default sound is applied, whether running starts true, and whether saveAlarm
     * writes the Index.
     */
    public boolean isEditing;

    /**
     * Opened in onCreate and closed in onDestroy. This screen only reads from it; saving goes
     * through SharedPreferences.
     */
    public SQLiteDatabase alarmsDb;

    public SharedPreferences localePrefs;
    public SharedPreferences settingsPrefs;

    /**
     * Only one mode flag should be true. repeatModeListener clears the other two whenever it
     * activates a mode, and saveAlarm and updatePrediction test the flags in the order ordinary,
     * repeat, advanced.
     */
    public boolean isOrdinaryMode;
    public boolean isRepeatMode;
    public boolean isAdvancedMode;

    public LinearLayout mainTableLayout;
    public LinearLayout advancedTableLayout;

    /**
     * New alarms start with running true. Edited alarms take it from the "run" column, and
     * saveAlarm turns it back on when a schedule value has changed.
     */
    public boolean running;

    /**
     * The sound used for the preview and for saving. It is stored as String.valueOf(ringtoneUri)
     * in the Bundle and in the preferences, and Uri.parse reads it back.
     */
    public Uri ringtoneUri;
    public String ringtoneTitle;
    public SEditText commentaryText;

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate.
     */
    public String hourKey = "Hour";
    public String minuteKey = "Minute";
    public String ordinaryKey = "Ordinary";
    public String simpleKey = "Simple";
    public String advancedKey = "Advanced";
    public String uriKey = "Uri";
    public String infoKey = "Info";
    public String firstWeekKey = "Fwi";
    public String secondWeekKey = "Swi";
    public String thirdWeekKey = "Twi";
    public String fourthWeekKey = "Ftwi";
    /**
     * maxWeeksKey and curWeekKey store values computed from the week checks at save time, not
     * copies of fields; onCreate replays them through restoreAdvancedSelection and setCurWeek.
     */
    public String maxWeeksKey = "MaxWeeks";
    public String curWeekKey = "CurWeek";
    public String createdKey = "Created";
    public String runningKey = "Running";

    /**
     * Both timers are scheduled every 1000 ms in onCreate and cancelled in onDestroy. Their tasks
     * run on the Timer thread, so anything that touches views goes through runOnUiThread.
     */
    public Timer tickTimer = new Timer();
    public Timer highlightTimer = new Timer();

    /**
     * Which weeks of the rotation are enabled. The public checked field is read directly.
     * weekDayListener keeps the enabled weeks a prefix starting at week 1, so getMaxWeeks equals
     * their count.
     */
    public WeekTextView week1Check;
    public WeekTextView week2Check;
    public WeekTextView week3Check;
    public WeekTextView week4Check;

    /**
     * Markers for the current week of the rotation. setCurWeek leaves at most one checked, and
     * getCurrentWeek and computePrediction return the first checked one.
     */
    public WeekPickTextView curWeek1Text;
    public WeekPickTextView curWeek2Text;
    public WeekPickTextView curWeek3Text;
    public WeekPickTextView curWeek4Text;

    /**
     * Stays 0 for new alarms. It is otherwise read from the "time_created" column or the Bundle,
     * and saveAlarm passes it on unchanged under "CREATED".
     */
    public long createdTime = 0L;

    /**
     * Each RadioLayout is paired with a Selected flag. dayOptionListener flips the flag and then
     * sets the radio to match, so the flag decides whether a click adds or removes the day. The
     * flag and the view state must start equal.
     */
    public RadioLayout mondayWeek1Radio;
    public boolean mondayWeek1Selected = false;

    public RadioLayout mondayWeek2Radio;
    public boolean mondayWeek2Selected = false;

    public RadioLayout mondayWeek3Radio;
    public boolean mondayWeek3Selected = false;

    public RadioLayout mondayWeek4Radio;
    public boolean mondayWeek4Selected = false;

    public RadioLayout tuesdayWeek1Radio;
    public boolean tuesdayWeek1Selected = false;

    public RadioLayout tuesdayWeek2Radio;
    public boolean tuesdayWeek2Selected = false;

    public RadioLayout tuesdayWeek3Radio;
    public boolean tuesdayWeek3Selected = false;

    public RadioLayout tuesdayWeek4Radio;
    public boolean tuesdayWeek4Selected = false;

    public RadioLayout wednesdayWeek1Radio;
    public boolean wednesdayWeek1Selected = false;

    public RadioLayout wednesdayWeek2Radio;
    public boolean wednesdayWeek2Selected = false;

    public RadioLayout wednesdayWeek3Radio;
    public boolean wednesdayWeek3Selected = false;

    public RadioLayout wednesdayWeek4Radio;
    public boolean wednesdayWeek4Selected = false;

    public RadioLayout thursdayWeek1Radio;
    public boolean thursdayWeek1Selected = false;

    public RadioLayout thursdayWeek2Radio;
    public boolean thursdayWeek2Selected = false;

    public RadioLayout thursdayWeek3Radio;
    public boolean thursdayWeek3Selected = false;

    public RadioLayout thursdayWeek4Radio;
    public boolean thursdayWeek4Selected = false;

    public RadioLayout fridayWeek1Radio;
    public boolean fridayWeek1Selected = false;

    public RadioLayout fridayWeek2Radio;
    public boolean fridayWeek2Selected = false;

    public RadioLayout fridayWeek3Radio;
    public boolean fridayWeek3Selected = false;

    public RadioLayout fridayWeek4Radio;
    public boolean fridayWeek4Selected = false;

    public RadioLayout saturdayWeek1Radio;
    public boolean saturdayWeek1Selected = false;

    public RadioLayout saturdayWeek2Radio;
    public boolean saturdayWeek2Selected = false;

    public RadioLayout saturdayWeek3Radio;
    public boolean saturdayWeek3Selected = false;

    public RadioLayout saturdayWeek4Radio;
    public boolean saturdayWeek4Selected = false;

    public RadioLayout sundayWeek1Radio;
    public boolean sundayWeek1Selected = false;

    public RadioLayout sundayWeek2Radio;
    public boolean sundayWeek2Selected = false;

    public RadioLayout sundayWeek3Radio;
    public boolean sundayWeek3Selected = false;

    public RadioLayout sundayWeek4Radio;
    public boolean sundayWeek4Selected = false;

    /**
     * Day toggles for the weekly repeat mode. Each is paired with a Selected flag that is flipped
     * on every click, in the same way as the week radios.
     */
    public DayTextView mondaySimpleDay;
    public boolean mondaySimpleSelected = false;

    public DayTextView tuesdaySimpleDay;
    public boolean tuesdaySimpleSelected = false;

    public DayTextView wednesdaySimpleDay;
    public boolean wednesdaySimpleSelected = false;

    public DayTextView thursdaySimpleDay;
    public boolean thursdaySimpleSelected = false;

    public DayTextView fridaySimpleDay;
    public boolean fridaySimpleSelected = false;

    public DayTextView saturdaySimpleDay;
    public boolean saturdaySimpleSelected = false;

    public DayTextView sundaySimpleDay;
    public boolean sundaySimpleSelected = false;

    /**
     * Day selections held as concatenated day labels. AppUtils.selectDay adds labels,
     * AppUtils.replaceDay removes them, and AppUtils.hasDay tests for them. An empty string means
     * no day. AlarmsFragment.toDayNumbers turns them into Calendar weekday digits for the
     * prediction.
     */
    public String simpleDays;
    public String firstWeekDays;
    public String secondWeekDays;
    public String thirdWeekDays;
    public String fourthWeekDays;

    /**
     * Snapshot taken at the end of onCreate, after every restore step. saveAlarm compares the
     * current values against it to decide whether a stopped alarm becomes running again.
     */
    public int initialHour;
    public int initialMinute;
    public String initialSimpleDays;
    public String initialFirstWeekDays;
    public String initialSecondWeekDays;
    public String initialThirdWeekDays;
    public String initialFourthWeekDays;
    public int initialMaxWeeks;
    public int initialCurWeek;
    public boolean initialEveryDay;

    /**
     * Filled in Sunday-to-Saturday order, so index i corresponds to Calendar.DAY_OF_WEEK value i +
     * 1. DayHighlightTask depends on this ordering.
     */
    public List<TextView> advancedDayTexts = new ArrayList<>();

    /**
     * The pending-intent index of the alarm being edited, matched against the "pi" column. It
     * stays 0 unless both the Edit and Index extras are present.
     */
    public int alarmIndex;

    public CompatSwitch vibrateCheck;

    /**
     * ButterKnife fills these four fields in onCreate. The bind call has to run after
     * setContentView, because it looks the views up in the inflated layout.
     */
    @BindView(R.id.EveryDayCheck)
    public CompatSwitch EveryDayCheck;

    @BindView(R.id.GentleWakeUp)
    public CompatSwitch GentleWakeUp;

    @BindView(R.id.EveryDayLayout)
    public LinearLayout EveryDayLayout;

    @BindView(R.id.optionsAlarm)
    public AppCompatImageView optionsAlarm;

    /**
     * The volume seek bar previews the sound. mediaPlayer holds the current preview, handler posts
     * stopPlaybackTask to end it, and onDestroy releases both.
     */
    public AppCompatSeekBar volumeSeekBar;
    public MediaPlayer mediaPlayer;
    public Runnable stopPlaybackTask;
    public Handler handler;

    public AudioManager audioManager;

    /**
     * A picked sound that could not be read is held here while the storage permission request with
     * code 2 is pending. onRequestPermissionsResult either adopts it or falls back to the default
     * sound.
     */
    public Uri pendingRingtoneUri;

    /**
     * Setup order matters here. The theme comes before inflation, views are bound after inflation,
     * and the saved Bundle is applied before the database row. Week clicks are replayed before
     * setCurWeek, and the initial snapshot is taken last, before the timers start.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme is applied before setContentView, so attributes such as colorAccent and
        // colorPrimary resolve against it in the inflated views and in the later resolveAttribute
        // calls.
        setTheme(App.instance.themeStyle);

        // supportRequestWindowFeature must come before setContentView, or AppCompat throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE); //Remove title bar
        setContentView(R.layout.alarms_editor);

        ButterKnife.bind(this);

        RelativeLayout toolbar = findViewById(R.id.toolbar);

        // Opens the app's private "AlarmsDB" database and creates it if it is missing. The same
        // handle is used for the edit lookup and is closed in onDestroy.
        alarmsDb = openOrCreateDatabase("AlarmsDB", Context.MODE_PRIVATE, null);
        isEditing = getIntent().getBooleanExtra("Edit", false);

        // The non-short-circuit & evaluates both operands, but alarmIndex is only assigned when
        // both are true. Otherwise it keeps its default of 0, which matches no real alarm row.
        if (isEditing & getIntent().hasExtra("Index")) {
            alarmIndex = getIntent().getIntExtra("Index", 1);
        }

        //Set title text
        if (isEditing) {
            ((TextView) toolbar.findViewById(R.id.title)).setText(getResources().getString(R.string.EditAlarm));
        } else {
            ((TextView) toolbar.findViewById(R.id.title)).setText(getResources().getString(R.string.CreateAlarm));
        }

        mainTableLayout = findViewById(R.id.MainTableLayout);
        advancedTableLayout = findViewById(R.id.AdvancedTableLayout);

        settingsPrefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);

        LinearLayout weekDaysLayout = findViewById(R.id.weekDaysLayout);

        //Check settings and set day layouts order
        if (settingsPrefs.getInt("WeekChange", 2) == 1) {
            View temp = weekDaysLayout.getChildAt(weekDaysLayout.getChildCount() - 1);
            weekDaysLayout.removeViewAt(weekDaysLayout.getChildCount() - 1);
            weekDaysLayout.addView(temp, 0);

            temp = mainTableLayout.getChildAt(mainTableLayout.getChildCount() - 1);
            mainTableLayout.removeViewAt(mainTableLayout.getChildCount() - 1);
            mainTableLayout.addView(temp, 0);
        }

        // Every day string starts as a non-null empty string, because later code calls contains,
        // isEmpty and equals on these strings without a null check.
        if (savedInstanceState == null) {
            simpleDays = "";
            firstWeekDays = "";
            secondWeekDays = "";
            thirdWeekDays = "";
            fourthWeekDays = "";
        } else {
            simpleDays = savedInstanceState.getString(infoKey);
            firstWeekDays = savedInstanceState.getString(firstWeekKey);
            secondWeekDays = savedInstanceState.getString(secondWeekKey);
            thirdWeekDays = savedInstanceState.getString(thirdWeekKey);
            fourthWeekDays = savedInstanceState.getString(fourthWeekKey);
        }

        // All four current-week markers share curWeekListener, which tells them apart by view id.
        curWeek1Text = findViewById(R.id.curWeek1);
        curWeek1Text.setTheme(getTheme());
        curWeek1Text.setOnClickListener(curWeekListener);

        curWeek2Text = findViewById(R.id.curWeek2);
        curWeek2Text.setTheme(getTheme());
        curWeek2Text.setOnClickListener(curWeekListener);

        curWeek3Text = findViewById(R.id.curWeek3);
        curWeek3Text.setTheme(getTheme());
        curWeek3Text.setOnClickListener(curWeekListener);

        curWeek4Text = findViewById(R.id.curWeek4);
        curWeek4Text.setTheme(getTheme());
        curWeek4Text.setOnClickListener(curWeekListener);

        //Turn off all "current" checkboxes by default
        curWeek1Text.setChecked(false);
        curWeek1Text.hide();

        curWeek2Text.setChecked(false);
        curWeek2Text.hide();

        curWeek3Text.setChecked(false);
        curWeek3Text.hide();

        curWeek4Text.setChecked(false);
        curWeek4Text.hide();

        // Volume SeekBar
        volumeSeekBar = findViewById(R.id.VolumeSeekBar);

        // The casts require the seek bar's progress drawable to be a LayerDrawable whose
        // android.R.id.progress layer is a ScaleDrawable wrapping a GradientDrawable; any other
        // drawable shape throws ClassCastException. The progress outline gets a 1 dp stroke in the
        // accent colour.
        LayerDrawable seekProgressLayer = (LayerDrawable) volumeSeekBar.getProgressDrawable();
        ScaleDrawable scaleDrawable = (ScaleDrawable) seekProgressLayer.findDrawableByLayerId(android.R.id.progress);
        TypedValue accentColor = new TypedValue();
        getTheme().resolveAttribute(R.attr.colorAccent, accentColor, true);
        ((GradientDrawable) scaleDrawable.getDrawable()).setStroke((int) NotificationUtils.dpToPx(this, 1.0F), accentColor.data);

        // The thumb must likewise be a LayerDrawable with a GradientDrawable layer of id
        // seekThumb, which is filled with the same accent colour.
        GradientDrawable seekThumb = (GradientDrawable) ((LayerDrawable)volumeSeekBar.getThumb()).findDrawableByLayerId(R.id.seekThumb);
        seekThumb.setColor(accentColor.data);


        vibrateCheck = findViewById(R.id.VibrateCheck);
        vibrateCheck.setTheme(getTheme());

        EveryDayCheck.setTheme(getTheme());

        GentleWakeUp.setTheme(getTheme());

        // Keep the soft keyboard hidden
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        commentaryText = findViewById(R.id.CommentaryText);
        predictionText = findViewById(R.id.predictionText);

        timeText = findViewById(R.id.TimePickerTextView);
        // A saved Bundle takes priority. A new alarm starts at the current hour and minute. An
        // edited alarm without a Bundle leaves both at 0 here, and the database row sets them
        // further down.
        if (savedInstanceState != null) {
            //Restore time from Bundle
            hour = savedInstanceState.getInt(hourKey);
            minute = savedInstanceState.getInt(minuteKey);
        } else {
            if (!isEditing) {
                //Set current time
                Calendar currentTime = Calendar.getInstance();
                currentTime.setTimeInMillis(System.currentTimeMillis());

                hour = currentTime.get(Calendar.HOUR_OF_DAY);
                minute = currentTime.get(Calendar.MINUTE);
            }
        }

        // This runs before the database row is read. When editing, the row later overwrites
        // timeText through formatTimeString.
        updateTimeText();
        // showDialog(1) makes the Activity call onCreateDialog the first time, build the
        // TimePickerDialog there, and manage that dialog for id 1 from then on.
        timeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });

        // Tapping the prediction text opens the same time picker.
        predictionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(1);
            }
        });

        ordinaryModeText = findViewById(R.id.OrdinaryAlarmCheck);
        repeatModeText = findViewById(R.id.AlarmRepeatCheck);
        advancedModeText = findViewById(R.id.AdvancedAlarmRepeatCheck);

        // All three mode views share repeatModeListener, which chooses the mode from the clicked
        // view's id.
        repeatModeText.setOnClickListener(repeatModeListener);
        advancedModeText.setOnClickListener(repeatModeListener);
        ordinaryModeText.setOnClickListener(repeatModeListener);

        //Restore from Bundle
        if (savedInstanceState != null) {
            ringtoneUri = Uri.parse(savedInstanceState.getString(uriKey));

            if (savedInstanceState.getBoolean(ordinaryKey)) {
                setOrdinaryMode(true);
            } else if (savedInstanceState.getBoolean(simpleKey)) {
                setRepeatMode(true);
            } else if (savedInstanceState.getBoolean(advancedKey)) {
                setAdvancedMode(true);
            }
        } else {
            // Without a Bundle, every alarm starts in ordinary mode. An edited repeat or advanced
            // alarm is switched over later, when restoreSimpleSelection or
            // restoreAdvancedSelection clicks its mode view.
            setOrdinaryMode(true);
        }

        // Calling each setter again styles all three mode views. The calls above styled only the
        // active one, and the others would otherwise keep whatever background the layout gave
        // them.
        setOrdinaryMode(isOrdinaryMode);
        setRepeatMode(isRepeatMode);
        setAdvancedMode(isAdvancedMode);

        // Only the table of the active mode is shown. In ordinary mode both tables are hidden.
        if (!isRepeatMode) {
            mainTableLayout.setVisibility(View.GONE);
        } else {
            mainTableLayout.setVisibility(View.VISIBLE);
        }

        if (!isAdvancedMode) {
            advancedTableLayout.setVisibility(View.GONE);
        } else {
            advancedTableLayout.setVisibility(View.VISIBLE);
        }

        soundLayout = findViewById(R.id.Sound);
        soundNameText = findViewById(R.id.SoundName);

        //Set default ringtone and it's name if not editing or creating first time
        if(!isEditing){
            if (savedInstanceState == null) {
                ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }

            ringtoneTitle = RingtoneManager.getRingtone(this, ringtoneUri).getTitle(this);
            soundNameText.setText(ringtoneTitle);
        }

        week1Check = findViewById(R.id.week1check);
        week1Check.setTheme(getTheme());

        week2Check = findViewById(R.id.week2check);
        week2Check.setTheme(getTheme());

        week3Check = findViewById(R.id.week3check);
        week3Check.setTheme(getTheme());

        week4Check = findViewById(R.id.week4check);
        week4Check.setTheme(getTheme());

        // The four week toggles share weekdayListener. Because its cascade turns earlier weeks on
        // through performClick, it re-enters itself.
        week1Check.setOnClickListener(weekdayListener);
        week2Check.setOnClickListener(weekdayListener);
        week3Check.setOnClickListener(weekdayListener);
        week4Check.setOnClickListener(weekdayListener);

        // Request code 1 is what onActivityResult checks. The picker only lists alarm sounds and
        // has the current sound preselected when there is one.
        soundLayout.setOnClickListener(v -> {
            Intent soundIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            soundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
            soundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.ChooseSound));
            if (ringtoneUri != null) {
                soundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, ringtoneUri);
            } else {
                // The (Uri) cast picks the Parcelable overload of putExtra, so the existing-URI
                // extra is present but null.
                soundIntent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            }
            startActivityForResult(soundIntent, 1); //Result in onActivityResult
        });

        mondaySimpleDay = findViewById(R.id.simMo);

        mondayWeek1Radio = findViewById(R.id.mo1);
        mondayWeek2Radio = findViewById(R.id.mo2);
        mondayWeek3Radio = findViewById(R.id.mo3);
        mondayWeek4Radio = findViewById(R.id.mo4);

        tuesdaySimpleDay = findViewById(R.id.simTu);

        tuesdayWeek1Radio = findViewById(R.id.tu1);
        tuesdayWeek2Radio = findViewById(R.id.tu2);
        tuesdayWeek3Radio = findViewById(R.id.tu3);
        tuesdayWeek4Radio = findViewById(R.id.tu4);

        wednesdaySimpleDay = findViewById(R.id.simWe);

        wednesdayWeek1Radio = findViewById(R.id.we1);
        wednesdayWeek2Radio = findViewById(R.id.we2);
        wednesdayWeek3Radio = findViewById(R.id.we3);
        wednesdayWeek4Radio = findViewById(R.id.we4);

        thursdaySimpleDay = findViewById(R.id.simTh);

        thursdayWeek1Radio = findViewById(R.id.th1);
        thursdayWeek2Radio = findViewById(R.id.th2);
        thursdayWeek3Radio = findViewById(R.id.th3);
        thursdayWeek4Radio = findViewById(R.id.th4);

        fridaySimpleDay = findViewById(R.id.simFr);

        fridayWeek1Radio = findViewById(R.id.fr1);
        fridayWeek2Radio = findViewById(R.id.fr2);
        fridayWeek3Radio = findViewById(R.id.fr3);
        fridayWeek4Radio = findViewById(R.id.fr4);

        saturdaySimpleDay = findViewById(R.id.simSa);

        saturdayWeek1Radio = findViewById(R.id.sa1);
        saturdayWeek2Radio = findViewById(R.id.sa2);
        saturdayWeek3Radio = findViewById(R.id.sa3);
        saturdayWeek4Radio = findViewById(R.id.sa4);

        sundaySimpleDay = findViewById(R.id.simSu);

        sundayWeek1Radio = findViewById(R.id.su1);
        sundayWeek2Radio = findViewById(R.id.su2);
        sundayWeek3Radio = findViewById(R.id.su3);
        sundayWeek4Radio = findViewById(R.id.su4);

        // The theme is passed to all 28 week radios, seven days for each of the four weeks.
        for (RadioLayout radio : new RadioLayout[]{mondayWeek1Radio, mondayWeek2Radio, mondayWeek3Radio, mondayWeek4Radio,
                tuesdayWeek1Radio, tuesdayWeek2Radio, tuesdayWeek3Radio, tuesdayWeek4Radio,
                wednesdayWeek1Radio, wednesdayWeek2Radio, wednesdayWeek3Radio, wednesdayWeek4Radio,
                thursdayWeek1Radio, thursdayWeek2Radio, thursdayWeek3Radio, thursdayWeek4Radio,
                fridayWeek1Radio, fridayWeek2Radio, fridayWeek3Radio, fridayWeek4Radio,
                saturdayWeek1Radio, saturdayWeek2Radio, saturdayWeek3Radio, saturdayWeek4Radio,
                sundayWeek1Radio, sundayWeek2Radio, sundayWeek3Radio, sundayWeek4Radio}) {
            radio.setTheme(getTheme());
        }

        // Every simple day toggle and week radio goes through dayOptionListener. For a week radio,
        // that listener first turns the radio's week on when it is off.
        mondaySimpleDay.setOnClickListener(dayOptionListener);

        mondayWeek1Radio.setOnClickListener(dayOptionListener);
        mondayWeek2Radio.setOnClickListener(dayOptionListener);
        mondayWeek3Radio.setOnClickListener(dayOptionListener);
        mondayWeek4Radio.setOnClickListener(dayOptionListener);

        tuesdaySimpleDay.setOnClickListener(dayOptionListener);

        tuesdayWeek1Radio.setOnClickListener(dayOptionListener);
        tuesdayWeek2Radio.setOnClickListener(dayOptionListener);
        tuesdayWeek3Radio.setOnClickListener(dayOptionListener);
        tuesdayWeek4Radio.setOnClickListener(dayOptionListener);

        wednesdaySimpleDay.setOnClickListener(dayOptionListener);

        wednesdayWeek1Radio.setOnClickListener(dayOptionListener);
        wednesdayWeek2Radio.setOnClickListener(dayOptionListener);
        wednesdayWeek3Radio.setOnClickListener(dayOptionListener);
        wednesdayWeek4Radio.setOnClickListener(dayOptionListener);

        thursdaySimpleDay.setOnClickListener(dayOptionListener);

        thursdayWeek1Radio.setOnClickListener(dayOptionListener);
        thursdayWeek2Radio.setOnClickListener(dayOptionListener);
        thursdayWeek3Radio.setOnClickListener(dayOptionListener);
        thursdayWeek4Radio.setOnClickListener(dayOptionListener);

        fridaySimpleDay.setOnClickListener(dayOptionListener);

        fridayWeek1Radio.setOnClickListener(dayOptionListener);
        fridayWeek2Radio.setOnClickListener(dayOptionListener);
        fridayWeek3Radio.setOnClickListener(dayOptionListener);
        fridayWeek4Radio.setOnClickListener(dayOptionListener);

        saturdaySimpleDay.setOnClickListener(dayOptionListener);

        saturdayWeek1Radio.setOnClickListener(dayOptionListener);
        saturdayWeek2Radio.setOnClickListener(dayOptionListener);
        saturdayWeek3Radio.setOnClickListener(dayOptionListener);
        saturdayWeek4Radio.setOnClickListener(dayOptionListener);

        sundaySimpleDay.setOnClickListener(dayOptionListener);

        sundayWeek1Radio.setOnClickListener(dayOptionListener);
        sundayWeek2Radio.setOnClickListener(dayOptionListener);
        sundayWeek3Radio.setOnClickListener(dayOptionListener);
        sundayWeek4Radio.setOnClickListener(dayOptionListener);

        advancedMondayText = findViewById(R.id.advMo);
        advancedTuesdayText = findViewById(R.id.advTu);
        advancedWednesdayText = findViewById(R.id.advWe);
        advancedThursdayText = findViewById(R.id.advTh);
        advancedFridayText = findViewById(R.id.advFr);
        advancedSaturdayText = findViewById(R.id.advSa);
        advancedSundayText = findViewById(R.id.advSu);

        localePrefs = getSharedPreferences("Locale", MODE_PRIVATE);

        //Change letters of advanced days
        if (localePrefs.getInt("Locale", 1) == 1) {
            advancedMondayText.append("n");
            mondaySimpleDay.append("n");
            advancedTuesdayText.append("e");
            tuesdaySimpleDay.append("e");
            advancedWednesdayText.append("d");
            wednesdaySimpleDay.append("d");
            advancedThursdayText.append("u");
            thursdaySimpleDay.append("u");
            advancedFridayText.append("i");
            fridaySimpleDay.append("i");
            advancedSaturdayText.append("t");
            saturdaySimpleDay.append("t");
            advancedSundayText.append("n");
            sundaySimpleDay.append("n");
        }

        // Each simple day starts unchecked to match its Selected flag being false. The restore
        // methods then click the saved days, and each click flips the flag and the view together.
        mondaySimpleDay.setTheme(getTheme());
        mondaySimpleDay.setChecked(false);
        tuesdaySimpleDay.setTheme(getTheme());
        tuesdaySimpleDay.setChecked(false);
        wednesdaySimpleDay.setTheme(getTheme());
        wednesdaySimpleDay.setChecked(false);
        thursdaySimpleDay.setTheme(getTheme());
        thursdaySimpleDay.setChecked(false);
        fridaySimpleDay.setTheme(getTheme());
        fridaySimpleDay.setChecked(false);
        saturdaySimpleDay.setTheme(getTheme());
        saturdaySimpleDay.setChecked(false);
        sundaySimpleDay.setTheme(getTheme());
        sundaySimpleDay.setChecked(false);

        //Restore days and week checks from Bundle
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean(simpleKey)) {
                restoreSimpleSelection();
            } else if (savedInstanceState.getBoolean(advancedKey)) {
                // The week checks are still fresh here, so the saved week count is replayed.
                restoreAdvancedSelection(savedInstanceState.getInt(maxWeeksKey));
            }
            // setCurWeek runs after the week clicks because turning weeks on changes the markers:
            // enabling week 1 checks its marker, and later weeks are shown unchecked. A saved
            // value of 0 leaves the markers as the clicks left them.
            setCurWeek(savedInstanceState.getInt(curWeekKey));
        }

        // A newly created alarm is saved as running. An edited alarm takes its running state from
        // the "run" column or from the Bundle.
        if (!isEditing) {
            running = true;
        }

        //Restore from SQLite database
        if (isEditing) {
            if (savedInstanceState == null) {
                // Reads every row of the Alarms table with all columns and scans them for the
                // edited alarm's pi, without a WHERE filter.
                Cursor alarmsCursor = alarmsDb.query(
                        "Alarms",  // The table to query
                        null,  // The columns to return
                        null,             // The columns for the WHERE clause
                        null,         // The values for the WHERE clause
                        null,                 // don't group the rows
                        null,                 // don't filter by row groups
                        null             // The sort order
                );

                if (alarmsCursor.moveToFirst()) {
                    int row = 0;
                    do {
                        // The column indexes are looked up again on every row. The "pi" value of
                        // every row, the first one included, is parsed and must be numeric.
                        int piIndex = alarmsCursor.getColumnIndex("pi");
                        int infoIndex = alarmsCursor.getColumnIndex("info");
                        int firstWeekIndex = alarmsCursor.getColumnIndex("firstweek");
                        int secondWeekIndex = alarmsCursor.getColumnIndex("secondweek");
                        int thirdWeekIndex = alarmsCursor.getColumnIndex("thirdweek");
                        int fourthWeekIndex = alarmsCursor.getColumnIndex("fourthweek");
                        int volumeIndex = alarmsCursor.getColumnIndex("volume");
                        int timeIndex = alarmsCursor.getColumnIndex("time");
                        int commentaryIndex = alarmsCursor.getColumnIndex("commentary");
                        int runIndex = alarmsCursor.getColumnIndex("run");
                        int uriIndex = alarmsCursor.getColumnIndex("uri");
                        int typeIndex = alarmsCursor.getColumnIndex("type");
                        int vibrateIndex = alarmsCursor.getColumnIndex("vibrate");
                        int currentWeekIndex = alarmsCursor.getColumnIndex("currentweek");
                        int maxWeeksIndex = alarmsCursor.getColumnIndex("maxweeks");
                        int timeCreatedIndex = alarmsCursor.getColumnIndex("time_created");
                        int repeatEverydayIndex = alarmsCursor.getColumnIndex("repeat_everyday");
                        int gentleWakeupIndex = alarmsCursor.getColumnIndex("gentle_wakeup");

                        //Look for the record of the edited alarm; the placeholder row holds pi "0",
                        //which no alarm has (alarmIndex (alarm index) = pending intent index)
                        if (Integer.parseInt(alarmsCursor.getString(piIndex)) == alarmIndex) {
                            // Boolean.parseBoolean returns true only for the text "true", ignoring
                            // case; anything else, null included, gives false.
                            running = Boolean.parseBoolean(alarmsCursor.getString(runIndex));

                            // The day strings are read before the restore calls below, because
                            // those calls decide which views to click by testing these strings.
                            simpleDays = alarmsCursor.getString(infoIndex);
                            firstWeekDays = alarmsCursor.getString(firstWeekIndex);
                            secondWeekDays = alarmsCursor.getString(secondWeekIndex);
                            thirdWeekDays = alarmsCursor.getString(thirdWeekIndex);
                            fourthWeekDays = alarmsCursor.getString(fourthWeekIndex);

                            // The volume column is stored as text, and a value that is not numeric
                            // throws here, since nothing catches it.
                            volumeSeekBar.setProgress(Integer.parseInt(alarmsCursor.getString(volumeIndex)));

                            // The time is split at ':' and each part parsed as a number, so "7:5"
                            // gives hour 7 and minute 5. An empty time leaves hour and minute
                            // unchanged.
                            String time = alarmsCursor.getString(timeIndex);

                            if (!time.isEmpty()) {
                                String[] hm = time.split(":");
                                hour = Integer.parseInt(hm[0]);
                                minute = Integer.parseInt(hm[1]);
                            }

                            //Set time text
                            timeText.setText(NotificationUtils.formatTimeString(this, time, dealStore.get("IS_24_HOUR_FORMAT", 0)));

                            //Set commentary text
                            commentaryText.setText(alarmsCursor.getString(commentaryIndex));
                            ringtoneUri = Uri.parse(alarmsCursor.getString(uriIndex));
                            vibrateCheck.setChecked(Boolean.parseBoolean(alarmsCursor.getString(vibrateIndex)));
                            EveryDayCheck.setChecked(Boolean.parseBoolean(alarmsCursor.getString(repeatEverydayIndex)));
                            GentleWakeUp.setChecked(Boolean.parseBoolean(alarmsCursor.getString(gentleWakeupIndex)));

                            // The type values match those that saveAlarm writes: 1 is one-shot, 2
                            // is weekly days, 3 is the week rotation.
                            int alarmType = Integer.parseInt(alarmsCursor.getString(typeIndex));

                            createdTime = Long.parseLong(alarmsCursor.getString(timeCreatedIndex));

                            int maxWeeks;

                            // A missing or non-numeric maxweeks value becomes 0. That matches no
                            // case in restoreAdvancedSelection, so no week is clicked on from it
                            // there.
                            try {
                                maxWeeks = Integer.parseInt(alarmsCursor.getString(maxWeeksIndex));
                            } catch (Exception e) {
                                maxWeeks = 0;
                            }

                            Ringtone ringtone;

                            // The default alarm sound is looked up only to show a title;
                            // ringtoneUri itself stays as parsed.
                            if (ringtoneUri != null) {
                                ringtone = RingtoneManager.getRingtone(this, ringtoneUri);
                            } else {
                                ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM));
                            }

                            //Set the sound name text
                            soundNameText.setText(ringtone.getTitle(this));

                            // Type 3 replays the week and day clicks, and type 2 the simple-day
                            // clicks. Type 1 keeps the ordinary mode set earlier.
                            if (alarmType == 3) {
                                restoreAdvancedSelection(maxWeeks);
                            } else if (alarmType == 2) {
                                restoreSimpleSelection();
                            }

                            // The current week is applied after the week clicks, for the same
                            // reason as on the Bundle path. A value that is not numeric leaves the
                            // markers as the clicks set them.
                            try {
                                setCurWeek(Integer.parseInt(alarmsCursor.getString(currentWeekIndex)));
                            } catch (Exception e) {
                                //Invalid current week is ignored
                            }
                        }

                        row++;
                    } while (alarmsCursor.moveToNext());
                }

                alarmsCursor.close();
            } else {
                // After recreation while editing, the row is not read again. The days and weeks
                // were already replayed from the Bundle above, so only these three values and the
                // sound title are filled in here.
                createdTime = savedInstanceState.getLong(createdKey);
                running = savedInstanceState.getBoolean(runningKey);
                ringtoneUri = Uri.parse(savedInstanceState.getString(uriKey));
                soundNameText.setText(RingtoneManager.getRingtone(this,ringtoneUri).getTitle(this));
            }
        }

        //Saving initial values for a check in saveAlarm()
        initialHour = hour;
        initialMinute = minute;
        initialSimpleDays = simpleDays;
        initialFirstWeekDays = firstWeekDays;
        initialSecondWeekDays = secondWeekDays;
        initialThirdWeekDays = thirdWeekDays;
        initialFourthWeekDays = fourthWeekDays;
        initialCurWeek = getCurrentWeek();
        initialMaxWeeks = getMaxWeeks();
        initialEveryDay = EveryDayCheck.isChecked();

        // The tick starts at once and repeats every second, but MinuteTickTask only does work when
        // the clock's second field is 0. updatePrediction then fills the text right away.
        tickTimer.schedule(new MinuteTickTask(), 0L, 1000L);
        updatePrediction();

        // The labels are looked up by id in Sunday-first order, so index i + 1 is the Calendar
        // weekday even when the WeekChange setting has reordered the header row.
        advancedDayTexts.addAll(Arrays.asList(new TextView[]{
                findViewById(R.id.advSu),
                findViewById(R.id.advMo),
                findViewById(R.id.advTu),
                findViewById(R.id.advWe),
                findViewById(R.id.advTh),
                findViewById(R.id.advFr),
                findViewById(R.id.advSa)
        }));

        // Today's label is highlighted at once and checked again every second, so it moves to the
        // new day after midnight.
        highlightTimer.schedule(new DayHighlightTask(), 0L, 1000L);

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {}

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            // The preview only runs when the finger is lifted, not on every progress change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (audioManager == null) {
                    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                }

                // Progress 0 to 100 is mapped onto the music stream's range. For example, with a
                // maximum of 15, progress 50 gives 15 * 50 / 100 = 7. Progress 3 gives 0 by
                // integer division and is raised to 1, and only progress 0 gives silence.
                int val = volumeSeekBar.getProgress();
                int streamVolume = 0;
                if (val != 0) {
                    streamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * val / 100;
                    //Non-zero progress never mutes the stream
                    if (streamVolume == 0) {
                        streamVolume = 1;
                    }
                }
                // This changes the device's music stream volume itself. Flags 0 means no system
                // volume panel is shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);

                // Stops and releases the previous preview before a new player replaces it in the
                // field.
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                }

                // The stop task is created once and reused, because removeCallbacks only removes
                // posts of the same Runnable instance.
                if (stopPlaybackTask == null ) {
                    stopPlaybackTask = () -> stopPlayback();
                }

                // Removing the earlier pending stop keeps a quick second release from ending the
                // new preview early.
                if (handler != null) {
                    handler.removeCallbacks(stopPlaybackTask);
                }

                // The listener runs on the UI thread, so the new Handler posts back to the main
                // looper.
                handler = new Handler();

                // prepare works synchronously. Any failure while loading or starting the sound is
                // swallowed, and the stop task is still posted.
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(AlarmsEditor.this, ringtoneUri);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setLooping(false);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    //Preview playback errors are ignored
                }

                // Each preview plays for at most 1500 ms before stopPlayback runs.
                handler.postDelayed(stopPlaybackTask, 1500L);
            }
        });
    }

    // Click listeners
    public View.OnClickListener repeatModeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch(v.getId()) {
                case R.id.OrdinaryAlarmCheck:
                    if (!isOrdinaryMode) {
                        mainTableLayout.setVisibility(View.GONE);
                        advancedTableLayout.setVisibility(View.GONE);
                        setAdvancedMode(false);
                        setRepeatMode(false);
                    }

                    setOrdinaryMode(true);
                    break;
                case R.id.AlarmRepeatCheck:
                    if (!isRepeatMode) {
                        advancedTableLayout.setVisibility(View.GONE);
                        mainTableLayout.setVisibility(View.VISIBLE);
                        setAdvancedMode(false);
                        setOrdinaryMode(false);
                    }
                    setRepeatMode(true);
                    break;
                case R.id.AdvancedAlarmRepeatCheck:
                    if (!isAdvancedMode) {
                        advancedTableLayout.setVisibility(View.VISIBLE);
                        mainTableLayout.setVisibility(View.GONE);
                        setOrdinaryMode(false);
                        setRepeatMode(false);
                    }

                    setAdvancedMode(true);
                    break;
            }
        }
    };

    /**
     * The minute parameter shadows the field, hence this.minute. The text and the prediction are
     * refreshed from the new values.
     */
    public TimePickerDialog.OnTimeSetListener timeSetListener = (view, hourOfDay, minute) -> {
        hour = hourOfDay;
        this.minute = minute;

        updateTimeText();
        updatePrediction();
    };

    /**
     * Keeps the enabled weeks a prefix starting at week 1. Turning on week N first turns on every
     * earlier week through performClick, which re-enters this listener, and then makes them
     * unclickable. Turning week N off clears its days and radios and makes the highest remaining
     * week clickable again.
     */
    public View.OnClickListener weekdayListener = (View view) -> {
        switch (view.getId()) {
            case R.id.week1check:
                // The toggle is read back from the public checked field right after it is set, and
                // that value chooses between the off and on branches.
                week1Check.setChecked(!week1Check.checked);
                if (!week1Check.checked) {
                    curWeek1Text.hide();

                    mondayWeek1Radio.setChecked(false);
                    tuesdayWeek1Radio.setChecked(false);
                    wednesdayWeek1Radio.setChecked(false);
                    thursdayWeek1Radio.setChecked(false);
                    fridayWeek1Radio.setChecked(false);
                    saturdayWeek1Radio.setChecked(false);
                    sundayWeek1Radio.setChecked(false);
                    mondayWeek1Selected = false;
                    tuesdayWeek1Selected = false;
                    wednesdayWeek1Selected = false;
                    thursdayWeek1Selected = false;
                    fridayWeek1Selected = false;
                    saturdayWeek1Selected = false;
                    sundayWeek1Selected = false;
                    // Clearing the week's day string keeps a disabled week's days out of the
                    // prediction and out of the saved data.
                    firstWeekDays = "";
                } else {
                    curWeek1Text.setVisibility(View.VISIBLE);
                    curWeek1Text.setChecked(true);
                }
                setWeekGroupActive(1, week1Check.checked);
                break;
            case R.id.week2check:
                week2Check.setChecked(!week2Check.checked);
                if (!week2Check.checked) {
                    curWeek2Text.hide();

                    // When week 2's marker is not checked, week 1's marker is checked.
                    if (!curWeek2Text.checked) {
                        curWeek1Text.setChecked(true);
                    }

                    // Allow click on (week 1)
                    week1Check.setClickable(true);

                    mondayWeek2Radio.setChecked(false);
                    tuesdayWeek2Radio.setChecked(false);
                    wednesdayWeek2Radio.setChecked(false);
                    thursdayWeek2Radio.setChecked(false);
                    fridayWeek2Radio.setChecked(false);
                    saturdayWeek2Radio.setChecked(false);
                    sundayWeek2Radio.setChecked(false);
                    mondayWeek2Selected = false;
                    tuesdayWeek2Selected = false;
                    wednesdayWeek2Selected = false;
                    thursdayWeek2Selected = false;
                    fridayWeek2Selected = false;
                    saturdayWeek2Selected = false;
                    sundayWeek2Selected = false;
                    secondWeekDays = "";
                } else {
                    // Week 1 is turned on first through the listener itself, so its marker is
                    // checked and its radios are activated before week 2's marker appears
                    // unchecked.
                    if (!week1Check.checked) {
                        week1Check.performClick();
                    }

                    curWeek2Text.setVisibility(View.VISIBLE);
                    curWeek2Text.setChecked(false);

                    // (week 1) can't be turned off while (week 2) is on
                    week1Check.setClickable(false);
                }
                setWeekGroupActive(2, week2Check.checked);
                break;
            case R.id.week3check:
                week3Check.setChecked(!week3Check.checked);
                if (!week3Check.checked) {
                    curWeek3Text.hide();

                    // Select (week 2) if nothing selected
                    if (!curWeek2Text.checked & !curWeek1Text.checked) {
                        curWeek2Text.setChecked(true);
                    }

                    // Which earlier week becomes clickable depends on week 2. If week 2 stays on,
                    // only it can be turned off next; otherwise week 1 can be.
                    if (week2Check.checked) {

                        // (week 1) stays locked while (week 2) is on
                        week1Check.setClickable(false);

                        // Modifiable (week 2), hence clickable
                        week2Check.setClickable(true);

                    } else if (!week2Check.checked) {

                        // Modifiable (week 1), hence clickable
                        week1Check.setClickable(true);

                        // Modifiable (week 2), hence clickable
                        week2Check.setClickable(true);
                    }

                    mondayWeek3Radio.setChecked(false);
                    tuesdayWeek3Radio.setChecked(false);
                    wednesdayWeek3Radio.setChecked(false);
                    thursdayWeek3Radio.setChecked(false);
                    fridayWeek3Radio.setChecked(false);
                    saturdayWeek3Radio.setChecked(false);
                    sundayWeek3Radio.setChecked(false);
                    mondayWeek3Selected = false;
                    tuesdayWeek3Selected = false;
                    wednesdayWeek3Selected = false;
                    thursdayWeek3Selected = false;
                    fridayWeek3Selected = false;
                    saturdayWeek3Selected = false;
                    sundayWeek3Selected = false;
                    thirdWeekDays = "";
                } else {
                    // The cascade runs in ascending order. Each nested click shows its own marker
                    // and activates its own radios before the next week is handled.
                    if (!week1Check.checked) {
                        week1Check.performClick();
                    }

                    if (!week2Check.checked) {
                        week2Check.performClick();
                    }

                    curWeek3Text.setVisibility(View.VISIBLE);
                    curWeek3Text.setChecked(false);

                    // Earlier weeks can't be turned off while (week 3) is on
                    week1Check.setClickable(false);
                    week2Check.setClickable(false);
                }
                setWeekGroupActive(3, week3Check.checked);
                break;
            case R.id.week4check:
                week4Check.setChecked(!week4Check.checked);
                if (!week4Check.checked) {
                    curWeek4Text.hide();

                    // Select (week 3) if nothing selected
                    if (!(curWeek1Text.checked | curWeek2Text.checked | curWeek3Text.checked)) {
                        curWeek3Text.setChecked(true);
                    }

                    // The same rule as for week 3, taken one level deeper: the highest week still
                    // on is the only clickable one, and the weeks below it stay locked.
                    if (week3Check.checked) {

                        // (week 2) and (week 1) stay locked while (week 3) is on
                        week1Check.setClickable(false);
                        week2Check.setClickable(false);

                        // Modifiable (week 3), hence clickable
                        week3Check.setClickable(true);

                    } else if (!week3Check.checked) {
                        if (week2Check.checked) {

                            // (week 1) stays locked while (week 2) is on
                            week1Check.setClickable(false);

                            // Modifiable (week 2), hence clickable
                            week2Check.setClickable(true);

                        } else if (!week2Check.checked) {

                            // Modifiable (week 1), hence clickable
                            week1Check.setClickable(true);

                            // Modifiable (week 2), hence clickable
                            week2Check.setClickable(true);
                        }
                    }

                    mondayWeek4Radio.setChecked(false);
                    tuesdayWeek4Radio.setChecked(false);
                    wednesdayWeek4Radio.setChecked(false);
                    thursdayWeek4Radio.setChecked(false);
                    fridayWeek4Radio.setChecked(false);
                    saturdayWeek4Radio.setChecked(false);
                    sundayWeek4Radio.setChecked(false);
                    mondayWeek4Selected = false;
                    tuesdayWeek4Selected = false;
                    wednesdayWeek4Selected = false;
                    thursdayWeek4Selected = false;
                    fridayWeek4Selected = false;
                    saturdayWeek4Selected = false;
                    sundayWeek4Selected = false;
                    fourthWeekDays = "";
                } else {
                    if (!week1Check.checked) {
                        week1Check.performClick();
                    }

                    if (!week2Check.checked) {
                        week2Check.performClick();
                    }

                    if (!week3Check.checked) {
                        week3Check.performClick();
                    }

                    curWeek4Text.setVisibility(View.VISIBLE);
                    curWeek4Text.setChecked(false);

                    // Earlier weeks can't be turned off while (week 4) is on
                    week1Check.setClickable(false);
                    week2Check.setClickable(false);
                    week3Check.setClickable(false);
                }
                setWeekGroupActive(4, week4Check.checked);
                break;
        }

        // Runs once for every click, including the nested clicks of a cascade, so the prediction
        // follows every intermediate state.
        refreshSchedule(this);
    };

    /**
     * A week radio first turns its week on when it is off; simple day ids match none of the
     * branches in selectWeekForDay. Then the day's flag is flipped. Selecting calls
     * AppUtils.selectDay with week 0 for simple days and 1 to 4 for the weeks, the numbering
     * addDayToWeek uses. Deselecting removes the label from the matching string with replaceDay.
     */
    public View.OnClickListener dayOptionListener = (View v) -> {
        selectWeekForDay(v.getId());

        switch (v.getId()) {
            case R.id.simMo:
                // The flag, not the view's state, decides the direction, so a click on a day whose
                // flag is already true removes it.
                mondaySimpleSelected = !mondaySimpleSelected;
                if (mondaySimpleSelected) {
                    // The activity is passed both as the context and as the editor, and the last
                    // argument 0 names the simple-days target.
                    AppUtils.selectDay(this, R.string.Mo, this,0);
                    mondaySimpleDay.setChecked(true);
                } else {
                    simpleDays = AppUtils.replaceDay(this, R.string.Mo, simpleDays, "");
                    mondaySimpleDay.setChecked(false);
                }
                break;
            case R.id.simTu:
                tuesdaySimpleSelected = !tuesdaySimpleSelected;
                if (tuesdaySimpleSelected) {
                    AppUtils.selectDay(this, R.string.Tu, this, 0);
                    tuesdaySimpleDay.setChecked(true);
                } else {
                    simpleDays = AppUtils.replaceDay(this, R.string.Tu, simpleDays, "");
                    tuesdaySimpleDay.setChecked(false);
                }
                break;
            case R.id.simWe:
                wednesdaySimpleSelected = !wednesdaySimpleSelected;
                if (wednesdaySimpleSelected) {
                    AppUtils.selectDay(this, R.string.We, this, 0);
                    wednesdaySimpleDay.setChecked(true);
                } else {
                    simpleDays = AppUtils.replaceDay(this, R.string.We, simpleDays, "");
                    wednesdaySimpleDay.setChecked(false);
                }
                break;
            case R.id.simTh:
                thursdaySimpleSelected = !thursdaySimpleSelected;
                if (thursdaySimpleSelected) {
                    AppUtils.selectDay(this, R.string.Th, this,0);
                    thursdaySimpleDay.setChecked(true);
                } else {
                    simpleDays = AppUtils.replaceDay(this, R.string.Th, simpleDays, "");
                    thursdaySimpleDay.setChecked(false);
                }
                break;
            case R.id.simFr:
                fridaySimpleSelected = !fridaySimpleSelected;
                if (fridaySimpleSelected) {
                    AppUtils.selectDay(this, R.string.Fr, this,0);
                    fridaySimpleDay.setChecked(true);
                } else {
                    simpleDays = AppUtils.replaceDay(this, R.string.Fr, simpleDays, "");
                    fridaySimpleDay.setChecked(false);
                }
                break;
            case R.id.simSa:
                saturdaySimpleSelected = !saturdaySimpleSelected;
                if (saturdaySimpleSelected) {
                    AppUtils.selectDay(this, R.string.Sa, this,0);
                    saturdaySimpleDay.setChecked(true);
                } else {
                    simpleDays = AppUtils.replaceDay(this, R.string.Sa, simpleDays, "");
                    saturdaySimpleDay.setChecked(false);
                }
                break;
            case R.id.simSu:
                sundaySimpleSelected = !sundaySimpleSelected;
                if (sundaySimpleSelected) {
                    AppUtils.selectDay(this, R.string.Su, this,0);
                    sundaySimpleDay.setChecked(true);
                } else {
                    simpleDays = AppUtils.replaceDay(this, R.string.Su, simpleDays, "");
                    sundaySimpleDay.setChecked(false);
                }
                break;
            // The week radios follow the same pattern as the simple days. The last selectDay
            // argument is the week number, and removal edits the string of that week.
            case R.id.mo1:
                mondayWeek1Selected = !mondayWeek1Selected;
                if (mondayWeek1Selected) {
                    AppUtils.selectDay(this, R.string.Mo, this,1);
                    mondayWeek1Radio.setChecked(true);
                } else {
                    firstWeekDays = AppUtils.replaceDay(this, R.string.Mo, firstWeekDays, "");
                    mondayWeek1Radio.setChecked(false);
                }
                break;
            case R.id.mo2:
                mondayWeek2Selected = !mondayWeek2Selected;
                if (mondayWeek2Selected) {
                    AppUtils.selectDay(this, R.string.Mo, this,2);
                    mondayWeek2Radio.setChecked(true);
                } else {
                    secondWeekDays = AppUtils.replaceDay(this, R.string.Mo, secondWeekDays, "");
                    mondayWeek2Radio.setChecked(false);
                }
                break;
            case R.id.mo3:
                mondayWeek3Selected = !mondayWeek3Selected;
                if (mondayWeek3Selected) {
                    AppUtils.selectDay(this, R.string.Mo, this,3);
                    mondayWeek3Radio.setChecked(true);
                } else {
                    thirdWeekDays = AppUtils.replaceDay(this, R.string.Mo, thirdWeekDays, "");
                    mondayWeek3Radio.setChecked(false);
                }
                break;
            case R.id.mo4:
                mondayWeek4Selected = !mondayWeek4Selected;
                if (mondayWeek4Selected) {
                    AppUtils.selectDay(this, R.string.Mo, this,4);
                    mondayWeek4Radio.setChecked(true);
                } else {
                    fourthWeekDays = AppUtils.replaceDay(this, R.string.Mo, fourthWeekDays, "");
                    mondayWeek4Radio.setChecked(false);
                }
                break;
            case R.id.tu1:
                tuesdayWeek1Selected = !tuesdayWeek1Selected;
                if (tuesdayWeek1Selected) {
                    AppUtils.selectDay(this, R.string.Tu, this,1);
                    tuesdayWeek1Radio.setChecked(true);
                } else {
                    firstWeekDays = AppUtils.replaceDay(this, R.string.Tu, firstWeekDays, "");
                    tuesdayWeek1Radio.setChecked(false);
                }
                break;
            case R.id.tu2:
                tuesdayWeek2Selected = !tuesdayWeek2Selected;
                if (tuesdayWeek2Selected) {
                    AppUtils.selectDay(this, R.string.Tu, this,2);
                    tuesdayWeek2Radio.setChecked(true);
                } else {
                    secondWeekDays = AppUtils.replaceDay(this, R.string.Tu, secondWeekDays, "");
                    tuesdayWeek2Radio.setChecked(false);
                }
                break;
            case R.id.tu3:
                tuesdayWeek3Selected = !tuesdayWeek3Selected;
                if (tuesdayWeek3Selected) {
                    AppUtils.selectDay(this, R.string.Tu, this,3);
                    tuesdayWeek3Radio.setChecked(true);
                } else {
                    thirdWeekDays = AppUtils.replaceDay(this, R.string.Tu, thirdWeekDays, "");
                    tuesdayWeek3Radio.setChecked(false);
                }
                break;
            case R.id.tu4:
                tuesdayWeek4Selected = !tuesdayWeek4Selected;
                if (tuesdayWeek4Selected) {
                    AppUtils.selectDay(this, R.string.Tu, this,4);
                    tuesdayWeek4Radio.setChecked(true);
                } else {
                    fourthWeekDays = AppUtils.replaceDay(this, R.string.Tu, fourthWeekDays, "");
                    tuesdayWeek4Radio.setChecked(false);
                }
                break;
            case R.id.we1:
                wednesdayWeek1Selected = !wednesdayWeek1Selected;
                if (wednesdayWeek1Selected) {
                    AppUtils.selectDay(this, R.string.We, this,1);
                    wednesdayWeek1Radio.setChecked(true);
                } else {
                    firstWeekDays = AppUtils.replaceDay(this, R.string.We, firstWeekDays, "");
                    wednesdayWeek1Radio.setChecked(false);
                }
                break;
            case R.id.we2:
                wednesdayWeek2Selected = !wednesdayWeek2Selected;
                if (wednesdayWeek2Selected) {
                    AppUtils.selectDay(this, R.string.We, this,2);
                    wednesdayWeek2Radio.setChecked(true);
                } else {
                    secondWeekDays = AppUtils.replaceDay(this, R.string.We, secondWeekDays, "");
                    wednesdayWeek2Radio.setChecked(false);
                }
                break;
            case R.id.we3:
                wednesdayWeek3Selected = !wednesdayWeek3Selected;
                if (wednesdayWeek3Selected) {
                    AppUtils.selectDay(this, R.string.We, this,3);
                    wednesdayWeek3Radio.setChecked(true);
                } else {
                    thirdWeekDays = AppUtils.replaceDay(this, R.string.We, thirdWeekDays, "");
                    wednesdayWeek3Radio.setChecked(false);
                }
                break;
            case R.id.we4:
                wednesdayWeek4Selected = !wednesdayWeek4Selected;
                if (wednesdayWeek4Selected) {
                    AppUtils.selectDay(this, R.string.We, this,4);
                    wednesdayWeek4Radio.setChecked(true);
                } else {
                    fourthWeekDays = AppUtils.replaceDay(this, R.string.We, fourthWeekDays, "");
                    wednesdayWeek4Radio.setChecked(false);
                }
                break;
            case R.id.th1:
                thursdayWeek1Selected = !thursdayWeek1Selected;
                if (thursdayWeek1Selected) {
                    AppUtils.selectDay(this, R.string.Th, this,1);
                    thursdayWeek1Radio.setChecked(true);
                } else {
                    firstWeekDays = AppUtils.replaceDay(this, R.string.Th, firstWeekDays, "");
                    thursdayWeek1Radio.setChecked(false);
                }
                break;
            case R.id.th2:
                thursdayWeek2Selected = !thursdayWeek2Selected;
                if (thursdayWeek2Selected) {
                    AppUtils.selectDay(this, R.string.Th, this,2);
                    thursdayWeek2Radio.setChecked(true);
                } else {
                    secondWeekDays = AppUtils.replaceDay(this, R.string.Th, secondWeekDays, "");
                    thursdayWeek2Radio.setChecked(false);
                }
                break;
            case R.id.th3:
                thursdayWeek3Selected = !thursdayWeek3Selected;
                if (thursdayWeek3Selected) {
                    AppUtils.selectDay(this, R.string.Th, this,3);
                    thursdayWeek3Radio.setChecked(true);
                } else {
                    thirdWeekDays = AppUtils.replaceDay(this, R.string.Th, thirdWeekDays, "");
                    thursdayWeek3Radio.setChecked(false);
                }
                break;
            case R.id.th4:
                thursdayWeek4Selected = !thursdayWeek4Selected;
                if (thursdayWeek4Selected) {
                    AppUtils.selectDay(this, R.string.Th, this,4);
                    thursdayWeek4Radio.setChecked(true);
                } else {
                    fourthWeekDays = AppUtils.replaceDay(this, R.string.Th, fourthWeekDays, "");
                    thursdayWeek4Radio.setChecked(false);
                }
                break;
            case R.id.fr1:
                fridayWeek1Selected = !fridayWeek1Selected;
                if (fridayWeek1Selected) {
                    AppUtils.selectDay(this, R.string.Fr, this,1);
                    fridayWeek1Radio.setChecked(true);
                } else {
                    firstWeekDays = AppUtils.replaceDay(this, R.string.Fr, firstWeekDays, "");
                    fridayWeek1Radio.setChecked(false);
                }
                break;
            case R.id.fr2:
                fridayWeek2Selected = !fridayWeek2Selected;
                if (fridayWeek2Selected) {
                    AppUtils.selectDay(this, R.string.Fr, this,2);
                    fridayWeek2Radio.setChecked(true);
                } else {
                    secondWeekDays = AppUtils.replaceDay(this, R.string.Fr, secondWeekDays, "");
                    fridayWeek2Radio.setChecked(false);
                }
                break;
            case R.id.fr3:
                fridayWeek3Selected = !fridayWeek3Selected;
                if (fridayWeek3Selected) {
                    AppUtils.selectDay(this, R.string.Fr, this,3);
                    fridayWeek3Radio.setChecked(true);
                } else {
                    thirdWeekDays = AppUtils.replaceDay(this, R.string.Fr, thirdWeekDays, "");
                    fridayWeek3Radio.setChecked(false);
                }
                break;
            case R.id.fr4:
                fridayWeek4Selected = !fridayWeek4Selected;
                if (fridayWeek4Selected) {
                    AppUtils.selectDay(this, R.string.Fr, this,4);
                    fridayWeek4Radio.setChecked(true);
                } else {
                    fourthWeekDays = AppUtils.replaceDay(this, R.string.Fr, fourthWeekDays, "");
                    fridayWeek4Radio.setChecked(false);
                }
                break;
            case R.id.sa1:
                saturdayWeek1Selected = !saturdayWeek1Selected;
                if (saturdayWeek1Selected) {
                    AppUtils.selectDay(this, R.string.Sa, this,1);
                    saturdayWeek1Radio.setChecked(true);
                } else {
                    firstWeekDays = AppUtils.replaceDay(this, R.string.Sa, firstWeekDays, "");
                    saturdayWeek1Radio.setChecked(false);
                }
                break;
            case R.id.sa2:
                saturdayWeek2Selected = !saturdayWeek2Selected;
                if (saturdayWeek2Selected) {
                    AppUtils.selectDay(this, R.string.Sa, this,2);
                    saturdayWeek2Radio.setChecked(true);
                } else {
                    secondWeekDays = AppUtils.replaceDay(this, R.string.Sa, secondWeekDays, "");
                    saturdayWeek2Radio.setChecked(false);
                }
                break;
            case R.id.sa3:
                saturdayWeek3Selected = !saturdayWeek3Selected;
                if (saturdayWeek3Selected) {
                    AppUtils.selectDay(this, R.string.Sa, this,3);
                    saturdayWeek3Radio.setChecked(true);
                } else {
                    thirdWeekDays = AppUtils.replaceDay(this, R.string.Sa, thirdWeekDays, "");
                    saturdayWeek3Radio.setChecked(false);
                }
                break;
            case R.id.sa4:
                saturdayWeek4Selected = !saturdayWeek4Selected;
                if (saturdayWeek4Selected) {
                    AppUtils.selectDay(this, R.string.Sa, this,4);
                    saturdayWeek4Radio.setChecked(true);
                } else {
                    fourthWeekDays = AppUtils.replaceDay(this, R.string.Sa, fourthWeekDays, "");
                    saturdayWeek4Radio.setChecked(false);
                }
                break;
            case R.id.su1:
                sundayWeek1Selected = !sundayWeek1Selected;
                if (sundayWeek1Selected) {
                    AppUtils.selectDay(this, R.string.Su, this,1);
                    sundayWeek1Radio.setChecked(true);
                } else {
                    firstWeekDays = AppUtils.replaceDay(this, R.string.Su, firstWeekDays, "");
                    sundayWeek1Radio.setChecked(false);
                }
                break;
            case R.id.su2:
                sundayWeek2Selected = !sundayWeek2Selected;
                if (sundayWeek2Selected) {
                    AppUtils.selectDay(this, R.string.Su, this,2);
                    sundayWeek2Radio.setChecked(true);
                } else {
                    secondWeekDays = AppUtils.replaceDay(this, R.string.Su, secondWeekDays, "");
                    sundayWeek2Radio.setChecked(false);
                }
                break;
            case R.id.su3:
                sundayWeek3Selected = !sundayWeek3Selected;
                if (sundayWeek3Selected) {
                    AppUtils.selectDay(this, R.string.Su, this,3);
                    sundayWeek3Radio.setChecked(true);
                } else {
                    thirdWeekDays = AppUtils.replaceDay(this, R.string.Su, thirdWeekDays, "");
                    sundayWeek3Radio.setChecked(false);
                }
                break;
            case R.id.su4:
                sundayWeek4Selected = !sundayWeek4Selected;
                if (sundayWeek4Selected) {
                    AppUtils.selectDay(this, R.string.Su, this,4);
                    sundayWeek4Radio.setChecked(true);
                } else {
                    fourthWeekDays = AppUtils.replaceDay(this, R.string.Su, fourthWeekDays, "");
                    sundayWeek4Radio.setChecked(false);
                }
                break;
        }

        // Every day click ends with a fresh prediction, so both adding and removing a day update
        // the text.
        updatePrediction();
    };

    /**
     * Makes the tapped week the current one; setCurWeek unchecks the other three markers. The
     * prediction is then recomputed for the new week.
     */
    public View.OnClickListener curWeekListener = v -> {

        switch (v.getId()) {
            case R.id.curWeek1:
                setCurWeek(1);
                break;

            case R.id.curWeek2:
                setCurWeek(2);
                break;

            case R.id.curWeek3:
                setCurWeek(3);
                break;

            case R.id.curWeek4:
                setCurWeek(4);
                break;
        }

        updatePrediction();
    };

    //Work with layout according to mode
    public final void setOrdinaryMode(boolean value) {
        isOrdinaryMode = value;

        if (isOrdinaryMode) {

            TypedValue accentColor = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorAccent, accentColor, true);
            GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_type_active);
            gradientDrawable.setColor(accentColor.data);

            ordinaryModeText.setBackground(gradientDrawable);
            ordinaryModeText.setTextColor(getResources().getColor(android.R.color.white));

            EveryDayLayout.setVisibility(View.VISIBLE);
        } else {
            ordinaryModeText.setBackgroundResource(R.drawable.alarm_type_inactive);
            ordinaryModeText.setTextColor(Color.parseColor("#503c3c3c"));

            EveryDayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same styling as setOrdinaryMode, for the weekly repeat view. It sets the flag and the look
     * of the mode view only; the table's visibility is handled by the callers.
     */
    public final void setRepeatMode(boolean value) {
        isRepeatMode = value;

        if (isRepeatMode) {

            TypedValue accentColor = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorAccent, accentColor, true);
            GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_type_active);
            gradientDrawable.setColor(accentColor.data);

            repeatModeText.setBackground(gradientDrawable);
            repeatModeText.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            repeatModeText.setBackgroundResource(R.drawable.alarm_type_inactive);
            repeatModeText.setTextColor(Color.parseColor("#503c3c3c"));
        }
    }

    /**
     * Same styling as setOrdinaryMode, for the advanced view. It sets the flag and the look of the
     * mode view only; the table's visibility is handled by the callers.
     */
    public final void setAdvancedMode(boolean value) {
        isAdvancedMode = value;

        if (isAdvancedMode) {
            TypedValue accentColor = new TypedValue();
            getTheme().resolveAttribute(R.attr.colorAccent, accentColor, true);
            GradientDrawable gradientDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.alarm_type_active);
            gradientDrawable.setColor(accentColor.data);

            advancedModeText.setBackground(gradientDrawable);
            advancedModeText.setTextColor(getResources().getColor(android.R.color.white));
        } else {
            advancedModeText.setBackgroundResource(R.drawable.alarm_type_inactive);
            advancedModeText.setTextColor(Color.parseColor("#503c3c3c"));
        }
    }

    ///////Methods for Advanced Alarms

    private void setWeekGroupActive(int num, boolean active) {
        if (num == 1) {
            mondayWeek1Radio.setActive(active);
            tuesdayWeek1Radio.setActive(active);
            fridayWeek1Radio.setActive(active);
            thursdayWeek1Radio.setActive(active);
            sundayWeek1Radio.setActive(active);
            saturdayWeek1Radio.setActive(active);
            wednesdayWeek1Radio.setActive(active);
        } else if (num == 2) {
            mondayWeek2Radio.setActive(active);
            tuesdayWeek2Radio.setActive(active);
            wednesdayWeek2Radio.setActive(active);
            thursdayWeek2Radio.setActive(active);
            fridayWeek2Radio.setActive(active);
            saturdayWeek2Radio.setActive(active);
            sundayWeek2Radio.setActive(active);
        } else if (num == 3) {
            mondayWeek3Radio.setActive(active);
            tuesdayWeek3Radio.setActive(active);
            wednesdayWeek3Radio.setActive(active);
            thursdayWeek3Radio.setActive(active);
            fridayWeek3Radio.setActive(active);
            saturdayWeek3Radio.setActive(active);
            sundayWeek3Radio.setActive(active);
        } else if (num == 4) {
            mondayWeek4Radio.setActive(active);
            tuesdayWeek4Radio.setActive(active);
            wednesdayWeek4Radio.setActive(active);
            thursdayWeek4Radio.setActive(active);
            fridayWeek4Radio.setActive(active);
            saturdayWeek4Radio.setActive(active);
            sundayWeek4Radio.setActive(active);
        }
    }

    /**
     * Maps a week radio id to its week and turns that week on through callOnClick, which runs
     * weekdayListener and its cascade. Ids of simple days or any other view match no branch.
     */
    private void selectWeekForDay(int viewId) {
        if (viewId == R.id.mo1 | viewId == R.id.tu1 | viewId == R.id.we1 | viewId == R.id.th1 | viewId == R.id.fr1 | viewId == R.id.sa1 | viewId == R.id.su1) {
            if (!week1Check.checked) {
                week1Check.callOnClick();
            }
        } else if (viewId == R.id.mo2 | viewId == R.id.tu2 | viewId == R.id.we2 | viewId == R.id.th2 | viewId == R.id.fr2 | viewId == R.id.sa2 | viewId == R.id.su2) {
            if (!week2Check.checked) {
                week2Check.callOnClick();
            }
        } else if (viewId == R.id.mo3 | viewId == R.id.tu3 | viewId == R.id.we3 | viewId == R.id.th3 | viewId == R.id.fr3 | viewId == R.id.sa3 | viewId == R.id.su3) {
            if (!week3Check.checked) {
                week3Check.callOnClick();
            }
        } else if (viewId == R.id.mo4 | viewId == R.id.tu4 | viewId == R.id.we4 | viewId == R.id.th4 | viewId == R.id.fr4 | viewId == R.id.sa4 | viewId == R.id.su4) {
            if (!week4Check.checked) {
                week4Check.callOnClick();
            }
        }
    }

    /**
     * Appends the label only when the target string does not already contain it, so adding a day
     * twice leaves the string unchanged. Week 0 targets simpleDays and 1 to 4 target the week
     * strings; any other value changes nothing.
     */
    private void addDayToWeek(String day, int week) {
        if (week == 0) {
            if (!simpleDays.contains(day)) {
                simpleDays = simpleDays + day;
            }
        }

        if (week == 1) {
            if (!firstWeekDays.contains(day)) {
                firstWeekDays = firstWeekDays + day;
            }
        } else if (week == 2) {
            if (!secondWeekDays.contains(day)) {
                secondWeekDays = secondWeekDays + day;
            }
        } else if (week == 3) {
            if (!thirdWeekDays.contains(day)) {
                thirdWeekDays = thirdWeekDays + day;
            }
        } else if (week == 4) {
            if (!fourthWeekDays.contains(day)) {
                fourthWeekDays = fourthWeekDays + day;
            }
        }
    }

    ///////////////

    public final void updateTimeText() {
        timeText.setText(NotificationUtils.formatTime(this, hour, minute, dealStore.get("IS_24_HOUR_FORMAT", 0)));
    }

    /**
     * Every character must be a digit, or parseInt throws. For example, "736" becomes "367", and
     * an empty input returns an empty string.
     */
    public final String sortWeekDigits(String dayNumbers) {
        List<Integer> digits = new ArrayList<>();
        String sorted = "";

        // Converts string dayNumbers into list
        for (int i = 0; i < dayNumbers.length(); i++) {
            digits.add(Integer.parseInt(String.valueOf(dayNumbers.charAt(i))));
        }

        // Sort dayNumbers in ascending order
        Collections.sort(digits);

        // Converts list digits into string sorted
        for (int i = 0; i < digits.size(); i++) {
            sorted = sorted + digits.get(i);
        }

        return sorted;
    }

    /**
     * Calendar.SUNDAY is 1, so for a Monday-first week this moves Sunday from first to last. For
     * example, "1357" becomes "3571". A string without '1' is returned unchanged.
     */
    public final String moveSundayToEnd(String dayNumbers) {
        //Get day numbers without "1"
        String withoutSunday = "";

        for (int i = 0; i < dayNumbers.length(); i++) {
            if (dayNumbers.charAt(i) != '1') {
                withoutSunday = withoutSunday + dayNumbers.charAt(i);
            }
        }

        //Put "1" to the end of dayNumbers
        if (dayNumbers.contains("1")) {
            dayNumbers = withoutSunday + "1";
        }

        return dayNumbers;
    }

    //
    //  Other used methods
    //

    public final int getMaxWeeks() {
        int maxWeeks;

        if (week4Check.checked) {
            maxWeeks = 4;
        } else {
            maxWeeks = 3;
        }

        if (!week3Check.checked & !week4Check.checked) {
            maxWeeks -= 1;
        }

        if (!week2Check.checked & !week3Check.checked & !week4Check.checked) {
            maxWeeks -= 1;
        }

        if (!week1Check.checked & !week2Check.checked & !week3Check.checked & !week4Check.checked) {
            maxWeeks -= 1;
        }

        return maxWeeks;
    }

    /**
     * Replays clicks to rebuild the advanced selection from the week strings. It expects every
     * week check and radio to still be off, since each performClick toggles.
     */
    public final void restoreAdvancedSelection(int maxWeeks) {
        if (!isAdvancedMode) {
            advancedModeText.performClick();
        }

        // Clicking the highest week cascades all earlier weeks on, so the follow-up checks
        // normally find them already checked. A count outside 1 to 4 clicks no week, but a day
        // radio clicked below still turns its own week on through selectWeekForDay.
        switch (maxWeeks) {
            case 4 :
                week4Check.performClick();

                if (!week3Check.checked) {
                    week3Check.performClick();
                }

                if (!week2Check.checked) {
                    week2Check.performClick();
                }

                if (!week1Check.checked) {
                    week1Check.performClick();
                }
                break;
            case 3 :
                week3Check.performClick();

                if (!week2Check.checked) {
                    week2Check.performClick();
                }

                if (!week1Check.checked) {
                    week1Check.performClick();
                }
                break;
            case 2 :
                week2Check.performClick();

                if (!week1Check.checked) {
                    week1Check.performClick();
                }
                break;
            case 1 :
                week1Check.performClick();
                break;
        }

        // Each radio whose day label is present in its week string is clicked. Its flag goes from
        // false to true and selectDay runs again for a label that is already there.
        if (AppUtils.hasDay(this, R.string.Mo, firstWeekDays)) {
            mondayWeek1Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Mo, secondWeekDays)) {
            mondayWeek2Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Mo, thirdWeekDays)) {
            mondayWeek3Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Mo, fourthWeekDays)) {
            mondayWeek4Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Tu, firstWeekDays)) {
            tuesdayWeek1Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Tu, secondWeekDays)) {
            tuesdayWeek2Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Tu, thirdWeekDays)) {
            tuesdayWeek3Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Tu, fourthWeekDays)) {
            tuesdayWeek4Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.We, firstWeekDays)) {
            wednesdayWeek1Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.We, secondWeekDays)) {
            wednesdayWeek2Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.We, thirdWeekDays)) {
            wednesdayWeek3Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.We, fourthWeekDays)) {
            wednesdayWeek4Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Th, firstWeekDays)) {
            thursdayWeek1Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Th, secondWeekDays)) {
            thursdayWeek2Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Th, thirdWeekDays)) {
            thursdayWeek3Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Th, fourthWeekDays)) {
            thursdayWeek4Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Fr, firstWeekDays)) {
            fridayWeek1Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Fr, secondWeekDays)) {
            fridayWeek2Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Fr, thirdWeekDays)) {
            fridayWeek3Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Fr, fourthWeekDays)) {
            fridayWeek4Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Sa, firstWeekDays)) {
            saturdayWeek1Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Sa, secondWeekDays)) {
            saturdayWeek2Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Sa, thirdWeekDays)) {
            saturdayWeek3Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Sa, fourthWeekDays)) {
            saturdayWeek4Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Su, firstWeekDays)) {
            sundayWeek1Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Su, secondWeekDays)) {
            sundayWeek2Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Su, thirdWeekDays)) {
            sundayWeek3Radio.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Su, fourthWeekDays)) {
            sundayWeek4Radio.performClick();
        }
    }

    /**
     * Switches to the repeat mode through its mode view when needed, then clicks each simple day
     * whose label simpleDays contains, which sets both the flag and the view.
     */
    public final void restoreSimpleSelection() {
        if (!isRepeatMode) {
            repeatModeText.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Mo, simpleDays)) {
            mondaySimpleDay.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Tu, simpleDays)) {
            tuesdaySimpleDay.performClick();
        }

        if (AppUtils.hasDay(this, R.string.We, simpleDays)) {
            wednesdaySimpleDay.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Th, simpleDays)) {
            thursdaySimpleDay.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Fr, simpleDays)) {
            fridaySimpleDay.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Sa, simpleDays)) {
            saturdaySimpleDay.performClick();
        }

        if (AppUtils.hasDay(this, R.string.Su, simpleDays)) {
            sundaySimpleDay.performClick();
        }
    }

    /**
     * Returns the first checked marker in week order, or 0 when none is checked, which is the case
     * whenever no week is enabled.
     */
    public final int getCurrentWeek() {
        if (curWeek1Text.checked) {
            return 1;
        } else if (curWeek2Text.checked) {
            return 2;
        } else if (curWeek3Text.checked) {
            return 3;
        } else if (curWeek4Text.checked) {
            return 4;
        } else {
            return 0;
        }
    }

    /**
     * Shows the chosen marker, checks it and unchecks the other three. A value of 0 or above 4
     * changes nothing.
     */
    public final void setCurWeek(int week) {
        if (week == 1) {
            curWeek1Text.setVisibility(View.VISIBLE);
            curWeek1Text.setChecked(true);
            curWeek2Text.setChecked(false);
            curWeek3Text.setChecked(false);
            curWeek4Text.setChecked(false);
        } else if (week == 2) {
            curWeek2Text.setVisibility(View.VISIBLE);
            curWeek2Text.setChecked(true);
            curWeek1Text.setChecked(false);
            curWeek3Text.setChecked(false);
            curWeek4Text.setChecked(false);
        } else if (week == 3) {
            curWeek3Text.setVisibility(View.VISIBLE);
            curWeek3Text.setChecked(true);
            curWeek1Text.setChecked(false);
            curWeek2Text.setChecked(false);
            curWeek4Text.setChecked(false);
        } else if (week == 4) {
            curWeek4Text.setVisibility(View.VISIBLE);
            curWeek4Text.setChecked(true);
            curWeek1Text.setChecked(false);
            curWeek2Text.setChecked(false);
            curWeek3Text.setChecked(false);
        }
    }

    /**
     * Only the picker started with code 1 is handled, and only on RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1 & resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);

            if (uri != null) { //A ringtone was picked

                Cursor cursor;

                boolean canReadRingtone;

                // The query only tests whether the sound can be opened. Any exception, including
                // the one thrown when query returns null and close is then called, counts as
                // unreadable.
                try {
                    cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.close();
                    canReadRingtone = true;
                } catch (Exception e) {
                    canReadRingtone = false;
                }

                //If the ringtone is readable
                if (canReadRingtone) {
                    ringtoneUri = uri;
                    Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
                    soundNameText.setText(ringtone.getTitle(this));
                } else {
                    // The picked URI is held, and the storage permission request uses code 2,
                    // which onRequestPermissionsResult checks.
                    pendingRingtoneUri = uri;
                    //Request permission
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},2);
                }
            } else { //No ringtone picked
                // A null pick, such as silent, keeps ringtoneUri and only restores the shown
                // title, that of the kept sound.
                soundNameText.setText(RingtoneManager.getRingtone(this, ringtoneUri).getTitle(this));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // When permission is granted, the held URI is adopted. When it is refused, or the request
        // is cancelled and the results array is empty, the system default alarm sound is used.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (pendingRingtoneUri != null) {
                    ringtoneUri = pendingRingtoneUri;
                    Ringtone r = RingtoneManager.getRingtone(this, pendingRingtoneUri);
                    soundNameText.setText(r.getTitle(this));
                }
            } else {
                //Set "System default"
                ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);

                Ringtone r = RingtoneManager.getRingtone(this, ringtoneUri);
                soundNameText.setText(r.getTitle(this));
            }
        }
    }


    /**
     * The keys mirror the reads in onCreate. The week count and current week are computed from the
     * checks, and the sound is stored as text through String.valueOf.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save selected time
        outState.putInt(hourKey, hour);
        outState.putInt(minuteKey, minute);

        // Save type of time selection
        outState.putBoolean(ordinaryKey, isOrdinaryMode);
        outState.putBoolean(simpleKey, isRepeatMode);
        outState.putBoolean(advancedKey, isAdvancedMode);

        // Save selected sound
        outState.putString(uriKey, String.valueOf(ringtoneUri));

        // Save selected days
        outState.putString(infoKey, simpleDays);
        outState.putString(firstWeekKey, firstWeekDays);
        outState.putString(secondWeekKey, secondWeekDays);
        outState.putString(thirdWeekKey, thirdWeekDays);
        outState.putString(fourthWeekKey, fourthWeekDays);

        outState.putInt(maxWeeksKey, getMaxWeeks());
        outState.putInt(curWeekKey, getCurrentWeek());
        outState.putLong(createdKey, createdTime);
        outState.putBoolean(runningKey, running);
    }

    @Override
    public void onBackPressed() {
        saveAlarm(false);
    }

    /**
     * Writes the alarm to the "ALARM_DATA" preferences, sets hand-off flags, and leaves through
     * restartActivity with MainActivity. With delete set, it first marks DELETE_ITEM in
     * "IsSentAlarms". A time text of "--:--" stops the save and shows a toast.
     */
    public final void saveAlarm(boolean delete) {
        SharedPreferences sentPrefs =  getSharedPreferences("IsSentAlarms", Context.MODE_PRIVATE);

        if (delete) {
            sentPrefs.edit().putBoolean("DELETE_ITEM", true).apply();
        }

        if (!timeText.getText().toString().equals("--:--")) {
            SharedPreferences.Editor editor = getSharedPreferences("ALARM_DATA", Context.MODE_PRIVATE).edit();

            editor.putString("Uri", String.valueOf(ringtoneUri));
            editor.putInt("Volume", volumeSeekBar.getProgress());

            // Strings that do not belong to the active mode are cleared in the fields themselves.
            // This happens before the change check below, so leaving a mode whose days were set
            // counts as a change.
            if(isOrdinaryMode | isAdvancedMode) {
                simpleDays = "";
            }

            if(isOrdinaryMode | isRepeatMode) {
                firstWeekDays = "";
                secondWeekDays = "";
                thirdWeekDays = "";
                fourthWeekDays = "";
            }

            editor.putLong("CREATED", createdTime);
            editor.putBoolean("Vibrate", vibrateCheck.isChecked());
            editor.putBoolean("REPEAT_EVERYDAY", EveryDayCheck.isChecked());
            editor.putBoolean("GENTLE_WAKEUP", GentleWakeUp.isChecked());

            // Save maxWeeks
            editor.putInt("MaxWeeks", getMaxWeeks());

            // Save selected days
            editor.putString("Info", simpleDays);
            editor.putString("FWI", firstWeekDays);
            editor.putString("SWI", secondWeekDays);
            editor.putString("TWI", thirdWeekDays);
            editor.putString("FTHWI", fourthWeekDays);

            // Save current week
            if (getMaxWeeks() > 0) {
                editor.putInt("CurrentWeek", getCurrentWeek());
            } else {
                editor.putInt("CurrentWeek", 1);
            }

            editor.putString("Commentary", commentaryText.getText().toString().trim());
            // The time is written without zero padding, so 7:05 is saved as "7:5". That is the
            // same H:M shape onCreate splits when it reads the "time" column.
            editor.putString("Time", hour + ":" + minute);

            // If here because editing selected alarm
            if (isEditing) {
                editor.putInt("Index", alarmIndex);
            }

            // Save selected mode
            if (isOrdinaryMode) {
                editor.putInt("Type", 1);
            } else if (isRepeatMode) {
                // Type 2 requires a non-empty string that contains at least one recognised day
                // label. Anything else is cleared and saved as a one-shot alarm of type 1.
                boolean hasDays = simpleDays.length() != 0;
                boolean hasNoDays = !(AppUtils.hasDay(this, R.string.Mo, simpleDays) | AppUtils.hasDay(this, R.string.Tu, simpleDays) | AppUtils.hasDay(this, R.string.We, simpleDays) | AppUtils.hasDay(this, R.string.Th, simpleDays) | AppUtils.hasDay(this, R.string.Fr, simpleDays) | AppUtils.hasDay(this, R.string.Sa, simpleDays)) & !AppUtils.hasDay(this, R.string.Su, simpleDays);

                if (hasDays & !hasNoDays) {
                    editor.putInt("Type", 2);
                } else {
                    simpleDays = "";
                    editor.putInt("Type", 1);
                }

            } else if (isAdvancedMode & getMaxWeeks() > 0) {
                editor.putInt("Type", 3); //3 = advanced
            } else {
                editor.putInt("Type", 1); //No selected modes, saving as ordinary
            }

            // Checking if the alarm has changed and set the correct value

            if (!running) {
                if (initialHour != hour | initialMinute != minute | initialMaxWeeks != getMaxWeeks() | initialCurWeek != getCurrentWeek()
                        | !initialSimpleDays.equals(simpleDays) | !initialFirstWeekDays.equals(firstWeekDays) | !initialSecondWeekDays.equals(secondWeekDays)
                        | !initialThirdWeekDays.equals(thirdWeekDays) | !initialFourthWeekDays.equals(fourthWeekDays) | initialEveryDay != EveryDayCheck.isChecked()) {
                    running = true;
                }

                editor.putBoolean("RUNNING", running);
            } else {
                editor.putBoolean("RUNNING", true);
            }

            // The flag tells the screen opened next whether this save came from an edit.
            getSharedPreferences("AlarmsEdit", Context.MODE_PRIVATE)
                    .edit()
                    .putBoolean("AlarmsEdit", isEditing)
                    .apply();

            editor.apply();

            // AlarmsSent is set just before restartActivity is called with MainActivity and 1,
            // after the alarm data has been applied.
            sentPrefs.edit().putBoolean("AlarmsSent", true).apply();
            restartActivity(MainActivity.class, 1);
        } else {
            Toast.makeText(this, getResources().getString(R.string.SetTime), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on the Timer thread, where it reads today's Calendar weekday, then restyles the labels
     * on the UI thread. Index i matches weekday i + 1: today gets the primary colour and the bold
     * font, and every other day gets the regular font.
     */
    public class DayHighlightTask extends TimerTask {

        @Override
        public void run() {
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeInMillis(System.currentTimeMillis());

            int dayNumber = currentTime.get(Calendar.DAY_OF_WEEK);

            runOnUiThread(() -> {
                for (int i = 0; i < getAdvancedDayTexts(AlarmsEditor.this).size(); i++) {
                    if ((i + 1) != dayNumber) {
                        getAdvancedDayTexts(AlarmsEditor.this).get(i).setTextColor(Color.parseColor("#603c3c3c"));
                        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/OpenSans-Regular.ttf");
                        getAdvancedDayTexts(AlarmsEditor.this).get(i).setTypeface(tf);
                    } else {
                        TypedValue value = new TypedValue();
                        getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
                        getAdvancedDayTexts(AlarmsEditor.this).get(i).setTextColor(value.data);
                        Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/OpenSans-Bold.ttf");
                        getAdvancedDayTexts(AlarmsEditor.this).get(i).setTypeface(tf);
                    }
                }
            });
        }
    }

    /**
     * Static accessors that forward to the instance. weekdayListener and MinuteTickTask call
     * refreshSchedule, and DayHighlightTask calls getAdvancedDayTexts.
     */
    public static List<TextView> getAdvancedDayTexts(AlarmsEditor editor) {
        return editor.advancedDayTexts;
    }

    public static void refreshSchedule(AlarmsEditor editor) {
        editor.updatePrediction();
    }


    public static void setWeekGroupActive(AlarmsEditor editor, int num, boolean active) {
        editor.setWeekGroupActive(num, active);
    }

    public static void selectWeekForDay(AlarmsEditor editor, int viewId) {
        editor.selectWeekForDay(viewId);
    }

    public static void addDayToWeek(AlarmsEditor editor, String day, int week) {
        editor.addDayToWeek(day, week);
    }

    /**
     * Computes the time until the next ring for the given type and passes it to showTimeRemaining.
     * Calendars are built from the current moment and only hour and minute are set, so the seconds
     * and milliseconds of creation remain.
     */
    public final void computePrediction(int alarmType) {
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());

        // One-shot: today at hour:minute, moved one day ahead when it is not later than now. For
        // example, at 22:00 an alarm set for 06:30 is moved to tomorrow and shows 8 h 30 min.
        if (alarmType == 1) {
            Calendar nextAlarmTime = Calendar.getInstance();

            nextAlarmTime.set(Calendar.HOUR_OF_DAY, hour);
            nextAlarmTime.set(Calendar.MINUTE, minute);

            if (currentTime.getTimeInMillis() >= nextAlarmTime.getTimeInMillis()) {
                nextAlarmTime.set(Calendar.DAY_OF_YEAR, nextAlarmTime.get(Calendar.DAY_OF_YEAR) + 1);
            }

            showTimeRemaining(nextAlarmTime.getTimeInMillis() - currentTime.getTimeInMillis());
        } else if (alarmType == 2) {
            Calendar nextAlarmTime = Calendar.getInstance();

            nextAlarmTime.set(Calendar.HOUR_OF_DAY, hour);
            nextAlarmTime.set(Calendar.MINUTE, minute);

            boolean isNextAlarmFound = false;
            String dayNumbers = AlarmsFragment.toDayNumbers(this, simpleDays); //Get day numbers from simpleDays
            dayNumbers = sortWeekDigits(dayNumbers);

            //Find next alarm in all selected days of current week
            for (int i = 0; i < dayNumbers.length(); i++) {
                nextAlarmTime.set(Calendar.DAY_OF_WEEK, Integer.parseInt(String.valueOf(dayNumbers.charAt(i))));
                if (nextAlarmTime.getTimeInMillis() > currentTime.getTimeInMillis()) {
                    isNextAlarmFound = true;
                    break;
                }
            }

            //Find next alarm in the next following week for all selected days
            if (!isNextAlarmFound) {
                for (int i = 0; i < dayNumbers.length(); i++) {
                    nextAlarmTime.set(Calendar.DAY_OF_WEEK, Integer.parseInt(String.valueOf(dayNumbers.charAt(i))));
                    nextAlarmTime.set(Calendar.DAY_OF_YEAR, nextAlarmTime.get(Calendar.DAY_OF_YEAR) + 7);
                    if (nextAlarmTime.getTimeInMillis() > currentTime.getTimeInMillis()) {
                        break;
                    }
                }
            }

            showTimeRemaining(nextAlarmTime.getTimeInMillis() - currentTime.getTimeInMillis());
        } else if (alarmType == 3) {
            // Current week comes from the first checked marker. With no marker, nothing is
            // computed and the old text stays. The marked week must be enabled, because its day
            // string is read without a null check.
            int currentWeek;

            //Get current week
            if (curWeek1Text.checked) {
                currentWeek = 1;
            } else if (curWeek2Text.checked) {
                currentWeek = 2;
            } else if (curWeek3Text.checked) {
                currentWeek = 3;
            } else if (curWeek4Text.checked) {
                currentWeek = 4;
            } else {
                currentWeek = 0;
            }

            if (currentWeek != 0) {
                // The first day of the week is set from the same WeekChange setting, 2 for Monday
                // and 1 for Sunday, so that setting DAY_OF_WEEK stays within the week as the
                // layout shows it.
                int weekStartsOn = settingsPrefs.getInt("WeekChange", 2);
                //Calendar to compute alarm
                Calendar nextAlarmTime = Calendar.getInstance();

                //Set the first day of week according to settings (2 = Monday, 1 = Sunday)
                if (weekStartsOn == 2) {
                    currentTime.setFirstDayOfWeek(Calendar.MONDAY);
                    nextAlarmTime.setFirstDayOfWeek(Calendar.MONDAY);
                } else if (weekStartsOn == 1) {
                    currentTime.setFirstDayOfWeek(Calendar.SUNDAY);
                    nextAlarmTime.setFirstDayOfWeek(Calendar.SUNDAY);
                }

                nextAlarmTime.set(Calendar.HOUR_OF_DAY, hour);
                nextAlarmTime.set(Calendar.MINUTE, minute);

                List<String> alarms = new ArrayList<>();

                boolean isNextAlarmFound = false;

                //Put all weeks day numbers on to the list
                if (weekStartsOn == 2) {
                    String firstWeek = null;
                    String secondWeek = null;
                    String thirdWeek = null;
                    String fourthWeek = null;

                    if (week1Check.checked) {
                        firstWeek = AlarmsFragment.toDayNumbers(this, firstWeekDays); //Get day numbers from firstWeekDays
                        firstWeek = sortWeekDigits(firstWeek);
                        firstWeek = moveSundayToEnd(firstWeek);
                    }

                    if (week2Check.checked) {
                        secondWeek = AlarmsFragment.toDayNumbers(this, secondWeekDays); //Get day numbers from secondWeekDays
                        secondWeek = sortWeekDigits(secondWeek);
                        secondWeek = moveSundayToEnd(secondWeek);
                    }

                    if (week3Check.checked) {
                        thirdWeek = AlarmsFragment.toDayNumbers(this, thirdWeekDays); //Get day numbers from thirdWeekDays
                        thirdWeek = sortWeekDigits(thirdWeek);
                        thirdWeek = moveSundayToEnd(thirdWeek);
                    }

                    if (week4Check.checked) {
                        fourthWeek = AlarmsFragment.toDayNumbers(this, fourthWeekDays); //Get day numbers from fourthWeekDays;
                        fourthWeek = sortWeekDigits(fourthWeek);
                        fourthWeek = moveSundayToEnd(fourthWeek);
                    }

                    alarms.add(firstWeek);
                    alarms.add(secondWeek);
                    alarms.add(thirdWeek);
                    alarms.add(fourthWeek);
                } else {
                    //Week starts on Sunday
                    String firstWeek = null;
                    String secondWeek = null;
                    String thirdWeek = null;
                    String fourthWeek = null;

                    if (week1Check.checked) {
                        firstWeek = AlarmsFragment.toDayNumbers(this, firstWeekDays); //Get day numbers from firstWeekDays
                        firstWeek = sortWeekDigits(firstWeek);
                    }

                    if (week2Check.checked) {
                        secondWeek = AlarmsFragment.toDayNumbers(this, secondWeekDays); //Get day numbers from secondWeekDays
                        secondWeek = sortWeekDigits(secondWeek);
                    }

                    if (week3Check.checked) {
                        thirdWeek = AlarmsFragment.toDayNumbers(this, thirdWeekDays); //Get day numbers from thirdWeekDays
                        thirdWeek = sortWeekDigits(thirdWeek);
                    }

                    if (week4Check.checked) {
                        fourthWeek = AlarmsFragment.toDayNumbers(this, fourthWeekDays); //Get day numbers from fourthWeekDays;
                        fourthWeek = sortWeekDigits(fourthWeek);
                    }

                    alarms.add(firstWeek);
                    alarms.add(secondWeek);
                    alarms.add(thirdWeek);
                    alarms.add(fourthWeek);
                }

                // Counts the enabled weeks already stepped over. Each step moves the calendar
                // forward by seven times this count, starting from the day the calendar already
                // holds.
                int firstWeekOffset = 0;

                //Find next alarm in all current week selected days
                for (int i = 0; i < alarms.get(currentWeek - 1).length(); i++) {
                    nextAlarmTime.set(Calendar.DAY_OF_WEEK, Integer.parseInt(String.valueOf(alarms.get(currentWeek - 1).charAt(i))));
                    nextAlarmTime.set(Calendar.DAY_OF_YEAR, nextAlarmTime.get(Calendar.DAY_OF_YEAR));

                    if (nextAlarmTime.getTimeInMillis() > currentTime.getTimeInMillis()) {
                        isNextAlarmFound = true;
                        break;
                    }
                }

                //Find next alarm in all the other selected days of next weeks
                if (!isNextAlarmFound & alarms.size() >= currentWeek) {
                    for (int i = currentWeek; i < alarms.size(); i++) {
                        if (alarms.get(i) != null) {
                            firstWeekOffset++;

                            for (int k = 0; k < alarms.get(i).length(); k++) {
                                nextAlarmTime.set(Calendar.DAY_OF_WEEK, Integer.parseInt(String.valueOf(alarms.get(i).charAt(k))));
                                nextAlarmTime.set(Calendar.DAY_OF_YEAR, (7 * firstWeekOffset) + nextAlarmTime.get(Calendar.DAY_OF_YEAR));

                                if (nextAlarmTime.getTimeInMillis() > currentTime.getTimeInMillis()) {
                                    isNextAlarmFound = true;
                                    break;
                                }
                            }
                        }

                        if (isNextAlarmFound) {
                            break;
                        }
                    }

                    if (!isNextAlarmFound) {
                        for (int i = 0; i < (currentWeek - 1); i++) {
                            if (alarms.get(i) != null) {
                                firstWeekOffset++;
                                for (int k = 0; k < alarms.get(i).length(); k++) {
                                    nextAlarmTime.set(Calendar.DAY_OF_WEEK, Integer.parseInt(String.valueOf(alarms.get(i).charAt(k))));
                                    nextAlarmTime.set(Calendar.DAY_OF_YEAR, (7 * firstWeekOffset) + nextAlarmTime.get(Calendar.DAY_OF_YEAR));
                                    if (nextAlarmTime.getTimeInMillis() > currentTime.getTimeInMillis()) {
                                        isNextAlarmFound = true;
                                        break;
                                    }
                                }
                            }

                            if (isNextAlarmFound) {
                                break;
                            }
                        }
                    }
                }

                //Find next alarm in current week, but week has changed
                if (!isNextAlarmFound) {
                    firstWeekOffset++;
                    for (int i = 0; i < alarms.get(currentWeek - 1).length(); i++) {
                        nextAlarmTime.set(Calendar.DAY_OF_WEEK, Integer.parseInt(String.valueOf(alarms.get(currentWeek - 1).charAt(i))));
                        nextAlarmTime.set(Calendar.DAY_OF_YEAR, (7 * firstWeekOffset) + nextAlarmTime.get(Calendar.DAY_OF_YEAR));

                        if (nextAlarmTime.getTimeInMillis() > currentTime.getTimeInMillis()) {
                            isNextAlarmFound = true;
                            break;
                        }
                    }
                }

                if (isNextAlarmFound) {
                    showTimeRemaining(nextAlarmTime.getTimeInMillis() - currentTime.getTimeInMillis());
                }
            }
        }
    }

    /**
     * Picks the prediction type from the mode. Repeat and advanced modes with no day selected fall
     * back to the one-shot calculation, so the text always reflects hour:minute.
     */
    public final void updatePrediction() {
        if (isOrdinaryMode) {
            computePrediction(1);
        } else if (isRepeatMode) {
            if (!simpleDays.isEmpty()) {
                computePrediction(2);
            } else {
                computePrediction(1);
            }
        } else if (isAdvancedMode) {
            if (!(firstWeekDays.isEmpty() & secondWeekDays.isEmpty() & thirdWeekDays.isEmpty() & fourthWeekDays.isEmpty())) {
                computePrediction(3);
            } else {
                computePrediction(1);
            }
        }
    }

    /**
     * Splits milliseconds into days, hours and minutes. For example, 93,780,000 gives 1 day, a
     * remainder of 7,380,000 (2 h), and 180,000 (3 min). Under one minute or negative, no branch
     * matches and the text is left unchanged. The update goes through runOnUiThread because timer
     * threads call this too.
     */
    public final void showTimeRemaining(long timeInMillis) {
        int days = (int) (timeInMillis / 86400000L);
        int hours = (int) (timeInMillis % 86400000L / 3600000L);
        int minutes = (int) (timeInMillis % 3600000L / 60000L);

        String alarmText = getResources().getString(R.string.AlarmIn);
        String dayText = getResources().getString(R.string.InDays);
        String hourText = getResources().getString(R.string.InHours);
        String minuteText = getResources().getString(R.string.InMinutes);

        runOnUiThread(() -> {
            if (days > 0) {
                predictionText.setText(alarmText + " " + days + dayText + " " + hours + hourText + " " + minutes + minuteText);
            } else if (days == 0 & hours > 0) {
                predictionText.setText(alarmText + " " + hours + hourText + " " + minutes + minuteText);
            } else if (days == 0 & hours == 0 & minutes > 0) {
                predictionText.setText(alarmText + " " + minutes + minuteText);
            }
        });
    }

    /**
     * Fired every second by tickTimer, it only refreshes when the second field is 0, so the
     * remaining time moves on once per minute.
     */
    public class MinuteTickTask extends TimerTask {

        @Override
        public void run() {
            Calendar nextTimeNow = Calendar.getInstance();
            nextTimeNow.setTimeInMillis(System.currentTimeMillis());

            if (nextTimeNow.get(Calendar.SECOND) == 0) { // if seconds are 0
                refreshSchedule(AlarmsEditor.this);
            }
        }
    }

    /**
     * The Unit return type is for a Kotlin caller. It saves with the delete flag set, so
     * DELETE_ITEM is written before the usual save.
     */
    public Unit saveAndExit() {
        saveAlarm(true);
        return null;
    }

    /**
     * The id is ignored; the picker starts at the current hour and minute and uses the 24-hour
     * choice from NotificationUtils.is24HourFormat.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        return new TimePickerDialog(this, App.instance.dialogThemeStyle, timeSetListener, hour, minute, NotificationUtils.is24HourFormat(this, dealStore));
    }

    /**
     * Stops both timers so their tasks no longer post view updates, removes any queued preview
     * stop, releases the last preview player, and closes the database before the superclass
     * finishes.
     */
    @Override
    public void onDestroy() {
        tickTimer.cancel();
        highlightTimer.cancel();
        // The last preview player and its queued stop go with the screen.
        if (handler != null) {
            handler.removeCallbacks(stopPlaybackTask);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        alarmsDb.close();
        super.onDestroy();
    }

    /**
     * Runs 1500 ms after a preview starts, through the handler post in onStopTrackingTouch.
     */
    public void stopPlayback() {
        mediaPlayer.stop();
    }
}
