/*
 * Drives the app's screens under Robolectric to check the vibration pattern feature end to end.
 * Without premium, the pattern row leads to the premium screen. With premium, the patterns screen
 * selects, composes, saves and deletes patterns. The assertions read two things: the "Settings"
 * preferences, where the chosen pattern is kept as a list index under CURRENT_VIBRATION_PATTERN
 * and saved patterns as JSON under VIBRATION_PATTERNS, and the last pattern handed to the
 * vibrator. Moving between screens goes through the statically imported SettingsFlow helpers.
 */
package com.gd.aiwnext.deal;

import static com.gd.aiwnext.deal.SettingsFlow.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.gd.aiwnext.deal.Pro.ActivityPremium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.alarm.VibrationPatterns;

@RunWith(RobolectricTestRunner.class)
public class VibrationPatternsScreenTest {

    /**
     * Returns the process-wide "Settings" preferences, so values the screens write are visible
     * here at once.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * Robolectric's shadow vibrator keeps the last pattern given to vibrate, so this shows what
     * the latest click played.
     */
    private static long[] lastVibration(Context context) {
        return shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    /**
     * A RecyclerView makes no row views until it is measured and laid out. 0 is an unspecified
     * measure spec, and a 1080 by 1920 box leaves room for every row so getChildAt finds it. Call
     * this again after the rows change.
     */
    private static void layout(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
    }

    /** Job 4 unpaid: the pattern row opens the premium screen. */
    @Test
    public void patternRowNeedsPremium() {
        SettingsMain s = openSettings(openMain());
        click(s, R.id.vibrationPatternSettings);
        assertEquals("VIBRATION_PATTERN", started(s, ActivityPremium.class).getStringExtra("SOURCE"));
    }

    /** Job 4 with premium: select, compose, save, delete; Settings and alarms use the chosen one. */
    @Test
    public void chooseComposeAndDeletePatterns() throws Exception {
        MainActivity main = openMain();
        // Premium is bought before Settings opens, so the same row click now starts
        // VPatternsActivity instead of the premium screen.
        buyPremium();
        SettingsMain s = openSettings(main);
        click(s, R.id.vibrationPatternSettings);
        VPatternsActivity v = build(VPatternsActivity.class, started(s, VPatternsActivity.class));
        RecyclerView list = v.findViewById(R.id.patternsList);
        layout(list);
        // Three rows are shown before anything is saved.
        assertEquals(3, list.getChildCount());

        click(list.getChildAt(1).findViewById(R.id.patternItem));
        assertEquals(1, settings().getInt("CURRENT_VIBRATION_PATTERN", 0));
        // Android vibration patterns begin with an off time, so the leading 0 starts the buzz at
        // once. Selecting row 1 both stores index 1 and plays that pattern.
        assertArrayEquals(new long[]{0, 250, 250, 250, 250, 250}, lastVibration(v));

        // compose: parts 1, 2 and 4 -> buzz 500, pause 250, buzz 250, pause 1000
        click(v, R.id.part1);
        click(v, R.id.part2);
        click(v, R.id.part4);
        click(v, R.id.play);
        assertArrayEquals(new long[]{0, 500, 250, 250, 1000}, lastVibration(v));
        ((EditText) v.findViewById(R.id.newPatternName)).setText("Mine");
        // There are two saves: one named "Mine", then one with an empty name, which takes the
        // MyPattern string. The list grows from 3 to 5, and the selection follows the last save to
        // index 4.
        click(v, R.id.save);
        ((EditText) v.findViewById(R.id.newPatternName)).setText("");
        click(v, R.id.save);
        assertEquals(5, v.patterns.size());
        assertEquals(v.getString(R.string.MyPattern), v.patterns.get(4).name);
        assertEquals(4, settings().getInt("CURRENT_VIBRATION_PATTERN", 0));

        // delete "Mine": the selection stays on the default-named pattern, now at index 3
        layout(list);
        click(list.getChildAt(3).findViewById(R.id.deletePattern));
        assertEquals(3, settings().getInt("CURRENT_VIBRATION_PATTERN", 0));
        // parsePatterns counts the stored JSON entries: 1 after one of the two saved patterns is
        // gone.
        assertEquals(1, VibrationPatterns.parsePatterns(settings().getString("VIBRATION_PATTERNS", "")).size());

        // onResume is called by hand so that the Settings screen opened earlier shows the
        // selection made on the patterns screen.
        s.onResume();
        assertEquals(v.getString(R.string.MyPattern), s.vpName.getText().toString());
        // getVibrationPattern resolves the stored JSON and index 3 to the composed timings, the
        // same array that play sent to the vibrator.
        assertArrayEquals(new long[]{0, 500, 250, 250, 1000}, VibrationPatterns.getVibrationPattern(
                settings().getString("VIBRATION_PATTERNS", ""), settings().getInt("CURRENT_VIBRATION_PATTERN", 0)));
    }

    /** Slip mended: Settings looked the chosen pattern up by id, not by the list index it is stored as. */
    @Test
    public void settingsNamesThePatternAtTheStoredIndex() {
        // The one stored entry sits at index 3, and its ptId of 4 differs from that index, so only
        // a lookup by index finds "Second".
        settings().edit()
                .putString("VIBRATION_PATTERNS", "[{\"ptId\":4,\"ptNm\":\"Second\",\"ptRn\":[true]}]")
                .putInt("CURRENT_VIBRATION_PATTERN", 3).apply();
        SettingsMain s = openSettings(openMain());
        assertEquals("Second", s.vpName.getText().toString());
    }
}
