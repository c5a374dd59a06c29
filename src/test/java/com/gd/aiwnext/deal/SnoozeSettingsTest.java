/*
 * Exercises the snooze screen reached from the settings row. Each value is set through the
 * SnoozeDialog number picker, then checked in the "Settings" preferences ("Repeat",
 * "CUSTOM_SNOOZE", "SNOOZE_TIMES") and in the row texts. Custom snooze is gated on premium. Once
 * it is on, its four stored times are what the ringing alarm screen offers.
 */
package com.gd.aiwnext.deal;

import static com.gd.aiwnext.deal.SettingsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import com.gd.aiwnext.deal.Dialogs.SnoozeDialog;
import com.gd.aiwnext.deal.Pro.ActivityPremium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import androidx.fragment.app.Fragment;

@RunWith(RobolectricTestRunner.class)
public class SnoozeSettingsTest {

    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    private static SnoozeActivity openSnooze(MainActivity main) {
        SettingsMain s = openSettings(main);
        click(s, R.id.RepeatIntervalLayout);
        // The snooze screen is built from the intent that Settings started, not launched directly.
        return build(SnoozeActivity.class, started(s, SnoozeActivity.class));
    }

    /** Taps a snooze row, sets the dialog's picker and presses OK; returns the value it opened with. */
    private static int pick(SnoozeActivity a, int row, int value) {
        click(a, row);
        SnoozeDialog dialog = null;
        // Keeps the last added SnoozeDialog it finds. With none, dialog stays null and the next
        // line throws, failing the test.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof SnoozeDialog && f.isAdded()) dialog = (SnoozeDialog) f;
        }
        int shown = dialog.numberPicker.getValue();
        // Every snooze picker must span 1 to 60.
        assertEquals(1, dialog.numberPicker.getMinValue());
        assertEquals(60, dialog.numberPicker.getMaxValue());
        dialog.numberPicker.setValue(value);
        click(dialog.getView().findViewById(R.id.RepeatOk));
        return shown;
    }

    /** Job 3 unpaid: default snooze is set; custom snooze opens the premium screen and stays off. */
    @Test
    public void defaultSnoozeSetAndCustomSnoozeNeedsPremium() {
        SnoozeActivity a = openSnooze(openMain());

        assertEquals(10, pick(a, R.id.RepeatIntervalLayout, 25));
        // Reading back with a default of 10 passes only if 25 was actually written.
        assertEquals(25, settings().getInt("Repeat", 10));
        // The expected text comes from the app's own formatter, so the test does not depend on the
        // unit wording.
        assertEquals(app.alarm.IntervalFormatterKt.formatMinutes(25, a), a.globalSnooze.getText().toString());
        assertTrue(markedForSync());

        click(a, R.id.customSnooze);
        assertEquals("SNOOZE_TIME", started(a, ActivityPremium.class).getStringExtra("SOURCE"));
        // The switch must not stay on when the premium screen opens instead.
        assertFalse(a.customSnooze.isChecked());
        assertFalse(settings().getBoolean("CUSTOM_SNOOZE", false));
    }

    /** Job 3 with premium bought: custom snooze on, its times set, and the ringing alarm offers them. */
    @Test
    public void customSnoozeTimesReachTheAlarmScreen() throws Exception {
        MainActivity main = openMain();
        buyPremium();
        SnoozeActivity a = openSnooze(main);

        click(a, R.id.customSnooze);
        assertTrue(settings().getBoolean("CUSTOM_SNOOZE", false));
        assertEquals(View.VISIBLE, a.snoozeSheet.getVisibility());

        // The custom times start as 5, 15, 20, 30. Row 2 opens at 15 and becomes 45, and row 4
        // opens at 30 and becomes 3, so the stored list reads [5,45,20,3].
        assertEquals(15, pick(a, R.id.snoozeTime2, 45));
        assertEquals(30, pick(a, R.id.snoozeTime4, 3));
        assertEquals("[5,45,20,3]", settings().getString("SNOOZE_TIMES", ""));
        // customSnoozes is zero-based, so index 1 is the snoozeTime2 row.
        assertEquals(app.alarm.IntervalFormatterKt.formatMinutes(45, a), a.customSnoozes[1].getText().toString());

        // The ringing screen needs only the "time" extra here; its variants come from the stored
        // custom times.
        AlarmOnGoing ringing = build(AlarmOnGoing.class, new Intent(main, AlarmOnGoing.class).putExtra("time", "7:30"));
        assertEquals(View.VISIBLE, ringing.snoozePicker.getVisibility());
        String min = " " + ringing.getString(R.string.ShortMinute);
        assertEquals("5" + min, ringing.variants[0].getText().toString());
        assertEquals("45" + min, ringing.variants[1].getText().toString());
        assertEquals("3" + min, ringing.variants[3].getText().toString());
    }

    /** Slip mended: a stored list of other than four times fell through to the rows; now the defaults show. */
    @Test
    public void storedTimesOfWrongLengthFallBackToDefaults() throws Exception {
        MainActivity main = openMain();
        buyPremium();
        // The three-item list is written before the screen opens, so it is what the screen loads.
        settings().edit().putBoolean("CUSTOM_SNOOZE", true).putString("SNOOZE_TIMES", "[7,8,9]").apply();
        SnoozeActivity a = openSnooze(main);

        assertEquals(app.alarm.IntervalFormatterKt.formatMinutes(30, a), a.customSnoozes[3].getText().toString());
        // Row 4 shows the default 30 rather than anything from [7,8,9]. Saving it rewrites the
        // whole list from the defaults: [5,15,20,12].
        assertEquals(30, pick(a, R.id.snoozeTime4, 12));
        assertEquals("[5,15,20,12]", settings().getString("SNOOZE_TIMES", ""));
    }
}
