/*
 * Full-screen alarm screen that shows the alarm time, today's date and a comment, and lets the
 * user dismiss, snooze for the default length, or pick one of four custom snooze lengths. Each
 * action tells App.instance.alarmRinger what to do and then finishes the activity; a broadcast
 * with notificationAction also closes it. The canSnooze flag gates every action and is cleared
 * once a custom length is chosen. pickerOpen mirrors whether variantsContainer is visible;
 * updatePickerState refreshes it on resume and from the picker callbacks, and the binding's picker
 * click reads it to choose between opening and closing. Code that uses bound views has to run
 * after ButterKnife.bind in onCreate.
 */
package com.gd.aiwnext.deal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.alarms.BaseAppActivity;
import app.alarm.NotificationUtils;
import app.alarm.SnoozeTimesKt;
import app.ui.helpers.animation.SnoozeAnimator;

import java.util.ArrayList;
import java.util.Calendar;

import kotlin.Unit;

public class AlarmOnGoing extends BaseAppActivity {
    /**
     * Closes this screen when a notificationAction broadcast arrives. It is registered in onCreate
     * and unregistered in onDestroy.
     */
    public BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Action matched by finishReceiver's filter. Sending it from elsewhere in the app closes a
     * showing alarm screen.
     */
    public static String notificationAction = "ACTION_NOTIFICATION_PERFORMED";

    @BindView(R.id.AlarmDeterminate) public TextView snoozeBtn;
    @BindView(R.id.snoozePicker) public View snoozePicker;
    /**
     * The four custom snooze buttons, in id order. Index i shows and selects snoozeTimes.get(i).
     */
    @BindViews({
            R.id.snoozeVariant1, R.id.snoozeVariant2,
            R.id.snoozeVariant3, R.id.snoozeVariant4
    }) public TextView[] variants;
    @BindView(R.id.variantsContainer) public LinearLayout variantsContainer;

    public TextView dateView;
    /**
     * Starts true and is set to false when a custom variant is tapped. Nothing here sets it back,
     * so later taps on cancel, snooze, picker or variants do nothing.
     */
    public boolean canSnooze = true;
    /**
     * Cached visibility of variantsContainer. The binding's picker click reads it to decide
     * whether to open or close.
     */
    public boolean pickerOpen = false;
    /**
     * Snooze lengths in minutes, one per variant, filled in onCreate.
     */
    public ArrayList<Integer> snoozeTimes;

    public SharedPreferences localePrefs;
    public SharedPreferences settingsPrefs;
    public SharedPreferences dealPrefs;

    /**
     * Cancel and default snooze share this handler and are told apart by view id. Both end the
     * activity after notifying the ringer, and both do nothing once canSnooze is false.
     */
    @OnClick({
            R.id.AlarmCancel,
            R.id.AlarmDeterminate
    })
    public void cancelDeterminate(View v) {
        if (canSnooze) {
            switch (v.getId()) {
                case R.id.AlarmCancel:
                    App.instance.alarmRinger.dismiss();
                    finish();
                    break;
                case R.id.AlarmDeterminate:
                    App.instance.alarmRinger.snoozeDefault();
                    finish();
                    break;
            }
        }
    }

    /**
     * Shows the hour and minute of alarmRinger.snoozedAt, formatted per the IS_24_HOUR_FORMAT
     * preference (default 0).
     */
    public void setClockText(TextView clock) {
        // Calendar.getInstance uses the device's default time zone and locale, so the hour and
        // minute are local time.
        Calendar triggerTime = Calendar.getInstance();
        triggerTime.setTimeInMillis(App.instance.alarmRinger.snoozedAt);
        clock.setText(NotificationUtils.formatTime(AlarmOnGoing.this,
                triggerTime.get(Calendar.HOUR_OF_DAY), triggerTime.get(Calendar.MINUTE),
                dealStore.get("IS_24_HOUR_FORMAT", 0)));
    }

    /**
     * Runs when the opening animation started by the binding's picker click finishes. It re-reads
     * visibility into pickerOpen.
     */
    public Unit onPickerOpened() {
        updatePickerState();
        return null;
    }

    /**
     * Runs after SnoozeAnimator has collapsed the picker from the binding's click, so pickerOpen
     * follows the new visibility.
     */
    public Unit onPickerClosed() {
        updatePickerState();
        return null;
    }

    public final void updatePickerState() {
        // Only VISIBLE counts as open. INVISIBLE and GONE both give false.
        pickerOpen = variantsContainer.getVisibility() == View.VISIBLE;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localePrefs = getSharedPreferences("Locale", Context.MODE_PRIVATE);
        settingsPrefs = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        dealPrefs = getSharedPreferences("Deal", Context.MODE_PRIVATE);

        // The theme is applied before setContentView so that the layout inflates with it.
        setTheme(App.instance.noActionBarThemeStyle);

        // These flags let the alarm show over the lock screen, turn the display on and keep it on
        // while this screen is up.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

        // From API 23 the status bar takes the screen background color with dark icons. Earlier
        // versions get a translucent status bar instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorScreenBg));
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(getResources().getColor(android.R.color.transparent));
        }

        // Both layouts must contain every view bound here, because the required-view lookups fail
        // when one is missing.
        if (isSmallScreen()) {
            setContentView(R.layout.activity_alarm_on_going_small);
        } else {
            setContentView(R.layout.activity_alarm_on_going);
        }
        // Binding has to follow setContentView. Before it, snoozeBtn, snoozePicker, variants and
        // variantsContainer are null.
        ButterKnife.bind(this);

        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching finishReceiver.
        ContextCompat.registerReceiver(this, finishReceiver, new IntentFilter(notificationAction), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Appends the default snooze length from the "Repeat" setting, which defaults to 10. For
        // example, a label "Snooze" with Repeat 15 and ShortMinute "min" becomes "Snooze (15
        // min)".
        snoozeBtn.setText(snoozeBtn.getText().toString() + " (" +
                settingsPrefs.getInt("Repeat", 10) + " " +
                getResources().getString(R.string.ShortMinute) + ")");

        TextView commentary = findViewById(R.id.commentaryView);
        dateView = findViewById(R.id.dateView);
        dateView.setText(NotificationUtils.formatDayAndDate(AlarmOnGoing.this, localePrefs,
                System.currentTimeMillis()));

        final TextView clock = findViewById(R.id.textClock);
        // A fresh alarm shows the "time" extra when present. A snoozed alarm, or a missing extra,
        // falls back to alarmRinger.snoozedAt.
        if (!getIntent().getBooleanExtra("SNOOZED", false)) {
            String time = getIntent().getStringExtra("time");
            if (time != null) {
                time = NotificationUtils.formatTimeString(AlarmOnGoing.this, time,
                        dealStore.get("IS_24_HOUR_FORMAT", 0));
                clock.setText(time);
            } else {
                setClockText(clock);
            }
        } else {
            setClockText(clock);
        }

        // A missing "comment" extra leaves the view empty. An empty or whitespace-only comment is
        // then replaced by the Alarm string.
        commentary.setText(getIntent().getStringExtra("comment"));
        if (commentary.getText().toString().trim().length() == 0) {
            commentary.setText(R.string.Alarm);
        }


        // Customise snooze
        snoozeTimes = SnoozeTimesKt.parseSnoozeTimes(settingsPrefs.getString("SNOOZE_TIMES", ""));
        // An empty result, from a missing preference or nothing parsed, falls back to the default
        // list.
        if (snoozeTimes.isEmpty()) {
            snoozeTimes = SnoozeTimesKt.defaultSnoozeTimes();
        }

        boolean isActive = settingsPrefs.getBoolean("CUSTOM_SNOOZE", false);
        // The picker appears only when CUSTOM_SNOOZE in Settings and "Deal" in the Deal prefs are
        // both true. Otherwise the snooze button is centered and takes the picker's space.
        if (isActive & dealPrefs.getBoolean("Deal", false)) {
            snoozeBtn.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            snoozePicker.setVisibility(View.VISIBLE);
            // Each variant shows its minutes plus the unit, for example 5 becomes "5 min". If
            // snoozeTimes has fewer than four entries, the remaining variants keep their layout
            // text.
            for (int i = 0; i < snoozeTimes.size(); i++) {
                variants[i].setText(snoozeTimes.get(i) + " " +
                        getResources().getString(R.string.ShortMinute));
            }
        } else {
            // This cast assumes the button's parent is a RelativeLayout in both layouts.
            snoozeBtn.setPadding(0, 0, 0, 0);
            snoozeBtn.setGravity(Gravity.CENTER);
            ((RelativeLayout.LayoutParams) snoozeBtn.getLayoutParams()).setMarginEnd(0);
            snoozePicker.setVisibility(View.GONE);
        }

        // This runs on every layout pass. It puts the pivot at the container's top right edge, so
        // the scale animations grow from and shrink toward that corner.
        variantsContainer.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            variantsContainer.setPivotY(0);
            variantsContainer.setPivotX(variantsContainer.getWidth());
        });
    }

    @OnClick({R.id.snoozeVariant1, R.id.snoozeVariant2, R.id.snoozeVariant3, R.id.snoozeVariant4})
    public void onCustomSnooze(View v) {
        if (canSnooze) {
            // Index of the tapped variant
            int x = 0;
            // View ids are unique among the variants, so exactly one index matches the tapped
            // view.
            for (int i = 0; i < variants.length; i++) {
                if (variants[i].getId() == v.getId()) {
                    x = i;
                }
            }

            // The flag is cleared before the animation starts, so further taps during it,
            // including on cancel and the picker, are ignored.
            canSnooze = false;

            // Each button gets the corner-shaped highlight that matches its place in the
            // two-by-two grid.
            switch (v.getId()) {
                case R.id.snoozeVariant1:
                    v.setBackground(getResources().getDrawable(R.drawable.custom_snooze_top_left));
                    break;
                case R.id.snoozeVariant2:
                    v.setBackground(getResources().getDrawable(R.drawable.custom_snooze_top_right));
                    break;
                case R.id.snoozeVariant3:
                    v.setBackground(getResources().getDrawable(R.drawable.custom_snooze_bottom_left));
                    break;
                case R.id.snoozeVariant4:
                    v.setBackground(getResources().getDrawable(R.drawable.custom_snooze_bottom_right));
                    break;
            }
            ((TextView) v).setTextColor(getResources().getColor(android.R.color.white));

            // The lambda needs an effectively final copy of the index.
            final int chosen = x;
            // Once SnoozeAnimator has collapsed the picker, the ringer snoozes for the chosen
            // length and the screen closes. For example, with snoozeTimes [5, 10, 15, 20], tapping
            // the second variant snoozes 10 minutes.
            SnoozeAnimator.animateSnooze(snoozePicker, variantsContainer, () -> {
                updatePickerState();
                App.instance.alarmRinger.snooze(snoozeTimes.get(chosen));
                finish();
                return null;
            });
        }
    }

    @Override public void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(finishReceiver);
        super.onDestroy();
    }

    @Override public void onResume() {
        super.onResume();
        // Brings pickerOpen back in line with the container's visibility when the screen returns
        // to the foreground.
        updatePickerState();
    }
}
