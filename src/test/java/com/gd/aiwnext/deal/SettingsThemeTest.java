/*
 * Drives the theme pickers on the settings screen and checks two results: the "Theme" int stored
 * in the "Settings" preferences, and the colorPrimary resolved by activities built from the
 * captured intents. Picker index n stores theme n + 1. So index 4 is theme 5, the first premium
 * one, and index 13 is theme 14.
 */
package com.gd.aiwnext.deal;

import static com.gd.aiwnext.deal.SettingsFlow.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;

import com.gd.aiwnext.deal.Pro.ActivityPremium;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsThemeTest {

    /**
     * Falls back to 1 when no theme was ever stored, so 1 means both the default and an untouched
     * setting.
     */
    private static int theme() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE)
                .getInt("Theme", 1);
    }

    private static int primary(Context context) {
        TypedValue value = new TypedValue();
        // Passing true resolves references, so value.data holds the final color int that is
        // compared with getColor.
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }

    /** Job 2 unpaid: a free theme restarts Settings and then the main screen in it; 5-14 open premium. */
    @Test
    public void freeThemeAppliesAndPremiumThemeOpensPremium() {
        MainActivity main = openMain();
        SettingsMain s = openSettings(main);

        click(s.themePickers.get(4));
        assertEquals("THEMES", started(s, ActivityPremium.class).getStringExtra("SOURCE"));
        // The premium theme is not stored before a purchase.
        assertEquals(1, theme());

        click(s.themePickers.get(2));
        assertEquals(3, theme());
        // Applying the theme finishes this Settings screen and starts a fresh copy, which is built
        // next so its colors can be read.
        assertTrue(s.isFinishing());
        SettingsMain restarted = build(SettingsMain.class, started(s, SettingsMain.class));
        assertEquals(s.getColor(R.color.theme3Primary), primary(restarted));

        restarted.onBackPressed();
        Intent back = started(restarted, MainActivity.class);
        // Only the CLEAR_TASK bit is tested, so other flags may be set too. Clearing the task
        // drops the main screen that is still in the old theme.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        MainActivity newMain = build(MainActivity.class, back);
        assertEquals(s.getColor(R.color.theme3Primary), primary(newMain));

        // Leaving again without a change just closes Settings
        SettingsMain again = openSettings(newMain);
        again.onBackPressed();
        assertTrue(again.isFinishing());
        // With no theme change, back starts no activity at all.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    /** Job 2 with premium bought: a premium theme is stored and applied. */
    @Test
    public void premiumThemeAppliesAfterPurchase() throws Exception {
        MainActivity main = openMain();
        buyPremium();
        SettingsMain s = openSettings(main);

        click(s.themePickers.get(13));
        assertEquals(14, theme());
        SettingsMain restarted = build(SettingsMain.class, started(s, SettingsMain.class));
        assertEquals(s.getColor(R.color.theme14Primary), primary(restarted));
    }
}
