/*
 * Drives the settings screen as a user would, through the SettingsFlow helpers, and checks where
 * each choice is stored: the "Settings" preferences file or App.instance.preferencesManager, plus
 * the sync mark. The second test follows every link and sheet by the starts Robolectric records,
 * on the activity or on the application. The last test pins the week-start label to the default
 * locale while no choice is stored, restoring that locale afterwards.
 */
package com.gd.aiwnext.deal;

import static com.gd.aiwnext.deal.SettingsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;

import com.gd.aiwnext.deal.Dialogs.AutocancelDialog;
import com.gd.aiwnext.deal.Dialogs.BatteryOptimizationSheet;
import com.gd.aiwnext.deal.Pro.ActivityPremium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.alarm.IntervalFormatterKt;
import app.ui.WeekChangeDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private SharedPreferences settings() {
        // The "Settings" preferences file, where switches and dialog values are read back.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /** Job 1: switches and the two dialogs, each stored where its readers look and marked for sync. */
    @Test
    public void switchesAndDialogsStoreTheirValues() {
        SettingsMain s = openSettings(openMain());
        // openSettings cleared the mark, so it starts unset here.
        assertFalse(markedForSync());

        click(s, R.id.ScreenOnSwitch);
        // The read defaults to true, so it passes only if the click actually wrote false.
        assertFalse(settings().getBoolean("WAKE_SCREEN", true));
        assertTrue(markedForSync());

        boolean was24 = s.hourFormatSwitch.isChecked();
        click(s, R.id.HourFormatSwitch);
        // The hour format is stored as a number, not a boolean: if the switch was on, one click
        // stores 1, otherwise 2.
        assertEquals(was24 ? 1 : 2, (int) App.instance.preferencesManager.get("IS_24_HOUR_FORMAT", 0));

        click(s, R.id.VibrateSwitch);
        // Vibrate reads with default false, so true proves the click wrote it; turning it on also
        // shows vpSettings.
        assertTrue(settings().getBoolean("Vibrate", false));
        assertEquals(View.VISIBLE, s.vpSettings.getVisibility());

        click(s, R.id.AutocancelLayout);
        // The dialog is looked up under the tag "tag" it was shown with.
        AutocancelDialog autocancel = (AutocancelDialog) s.getSupportFragmentManager().findFragmentByTag("tag");
        // With nothing stored the picker starts at 0 and offers up to 60 minutes.
        assertEquals(0, autocancel.numberPicker.getValue());
        assertEquals(60, autocancel.numberPicker.getMaxValue());
        autocancel.numberPicker.setValue(15);
        click(autocancel.getView().findViewById(R.id.OkAutoCancel));
        // Picking 15 and confirming stores 15 and relabels the row with the same formatter the app
        // uses.
        assertEquals(15, settings().getInt("Autocancel", 0));
        assertEquals(IntervalFormatterKt.formatMinutes(15, s), s.AutocancelText.getText().toString());

        click(s, R.id.WeekChangeLayout);
        // The week dialog shares the "tag" tag with the one before it.
        WeekChangeDialog week = (WeekChangeDialog) s.getSupportFragmentManager().findFragmentByTag("tag");
        ((CompoundButton) week.getView().findViewById(R.id.monday)).setChecked(true);
        click(week.getView().findViewById(R.id.weekOk));
        // Checking Monday stores 2, and the row label follows.
        assertEquals(2, settings().getInt("WeekChange", 0));
        assertEquals(s.getString(R.string.Monday), s.WeekChangeText.getText().toString());
    }

    /** Job 1: notification settings, battery warning and sheet, links, mail and "become pro". */
    @Test
    public void linksWarningAndProOpenTheirScreens() {
        SettingsMain s = openSettings(openMain());

        click(s, R.id.notificationSettings);
        Intent notif = shadowOf(s).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", notif.getAction());
        assertEquals(s.getPackageName(), notif.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // On the SDK this test runs on, the system's notification settings replace the in-app
        // sound row, which is hidden.
        assertEquals(View.GONE, s.SoundLayout.getVisibility());

        // The in-app sound picker (shown below API 26) stores the picked sound's address
        click(s, R.id.SoundLayout);
        Intent picker = shadowOf(s).getNextStartedActivity();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        Uri picked = Uri.parse("content://media/internal/audio/media/7");
        // The picker's answer is fed back as an activity result carrying the picked address.
        shadowOf(s).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));
        assertEquals(picked.toString(), settings().getString("Sound", ""));

        // The warning shows while the app is not exempt from battery optimization.
        assertEquals(View.VISIBLE, s.optimizationWarning.getVisibility());
        click(s, R.id.optimizationWarning);
        BatteryOptimizationSheet sheet = null;
        for (androidx.fragment.app.Fragment f : s.getSupportFragmentManager().getFragments()) {
            if (f instanceof BatteryOptimizationSheet) sheet = (BatteryOptimizationSheet) f;
        }
        assertNotNull(sheet);
        click(sheet.getView().findViewById(R.id.goToSettings));
        // The sheet starts the system screen through the application, so the start is recorded on
        // the application's shadow, not the activity's.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        click(sheet.getView().findViewById(R.id.later));
        // "Later" records that the sheet was shown and closes it.
        assertTrue(App.instance.preferencesManager.get("OPTIMIZATION_DIALOG_SHOWN", false));
        assertFalse(sheet.isAdded());

        shadowOf((PowerManager) s.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(s.getPackageName(), true);
        // onResume is called directly to make the screen check the exemption again; once exempt,
        // the warning hides.
        s.onResume();
        assertEquals(View.GONE, s.optimizationWarning.getVisibility());

        click(s, R.id.privacyPolicy);
        assertEquals(Intent.ACTION_VIEW, shadowOf(s).getNextStartedActivity().getAction());
        click(s, R.id.sendFeedback);
        Intent chooser = shadowOf(s).getNextStartedActivity();
        // Feedback goes through a chooser wrapping the mail intent under EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        click(s, R.id.instagram);
        // The two social links open web pages on their sites.
        assertTrue(shadowOf(s).getNextStartedActivity().getData().toString().contains("instagram.com"));
        click(s, R.id.twitter);
        assertTrue(shadowOf(s).getNextStartedActivity().getData().toString().contains("twitter.com"));

        click(s, R.id.becomePro);
        // Opened from settings, the premium screen is tagged with the source "MENU".
        assertEquals("MENU", started(s, ActivityPremium.class).getStringExtra("SOURCE"));
    }

    /** Slip mended: with no choice stored the week label read Monday while the pickers follow the locale. */
    @Test
    public void weekLabelFollowsTheLocaleUntilChosen() {
        java.util.Locale before = java.util.Locale.getDefault();
        // A US default locale starts the week on Sunday, which differs from Monday.
        java.util.Locale.setDefault(java.util.Locale.US);
        try {
            SettingsMain s = openSettings(openMain());
            // With no stored choice, both the label and the dialog's checked day follow the
            // locale.
            assertEquals(s.getString(R.string.Sunday), s.WeekChangeText.getText().toString());
            click(s, R.id.WeekChangeLayout);
            WeekChangeDialog week = (WeekChangeDialog) s.getSupportFragmentManager().findFragmentByTag("tag");
            assertTrue(week.sunday.isChecked());
        } finally {
            // The earlier default is restored even if an assert fails, so later tests keep their
            // locale.
            java.util.Locale.setDefault(before);
        }
    }
}
