/*
 * Shared steps for the settings tests, each followed by a main-looper idle so clicks and started
 * screens settle before the caller asserts. openMain builds the main screen, openSettings taps its
 * settings icon and builds the screen that tap started, and started consumes and checks each
 * recorded start. buyPremium hands a completed purchase to the app's billing listener, and
 * markedForSync reads the flag that openSettings clears first.
 */
package com.gd.aiwnext.deal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.robolectric.Robolectric;

import java.util.Collections;

/** Steps shared by the settings-area tests: the way a user reaches each screen. */
final class SettingsFlow {

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks a view, then lets the main looper run (also re-arms butterknife's debouncing). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void click(View view) {
        view.performClick();
        idle();
    }

    static MainActivity openMain() {
        // The full setup plus an idle leaves the main screen resumed with its posted start-up work
        // done.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The next activity the given one started, checked to be of the expected class. */
    static Intent started(Activity from, Class<?> expected) {
        // Each call consumes one recorded start, so repeated calls walk through starts in the
        // order they happened.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    static <T extends Activity> T build(Class<T> cls, Intent intent) {
        // Robolectric only records starts, so the target activity is built here from the recorded
        // intent.
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Main screen, then its settings icon, as a user opens settings. The sync mark the start
     * leaves is cleared, so a test sees only the marks its own changes make.
     */
    static SettingsMain openSettings(MainActivity main) {
        click(main, R.id.settingsMain);
        SettingsMain settings = build(SettingsMain.class, started(main, SettingsMain.class));
        App.instance.preferencesManager.put("SETTINGS_LOCALLY", false);
        return settings;
    }

    /** Hands a completed purchase of the app's product to the app's billing listener. */
    static void buyPremium() throws Exception {
        // purchaseState 0 is read as purchased and acknowledged is already true, so the listener
        // sees a finished purchase.
        String json = "{\"orderId\":\"GPA.0000\",\"packageName\":\"com.gd.aiwnext.deal\","
                + "\"productId\":\"com.gd.aiwnext.deal.monthly\",\"purchaseTime\":1,"
                + "\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}";
        BillingResult ok = BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build();
        App.instance.billingManager.onPurchasesUpdated(ok,
                Collections.singletonList(new Purchase(json, "signature")));
        idle();
    }

    static boolean markedForSync() {
        // Reads with false as the default, so a flag never written counts as not marked.
        return App.instance.preferencesManager.get("SETTINGS_LOCALLY", false);
    }

    private SettingsFlow() { }
}
