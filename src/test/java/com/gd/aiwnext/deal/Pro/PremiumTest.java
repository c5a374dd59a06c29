/*
 * Drives the free-limit and premium flow under Robolectric: a main screen holding six saved
 * alarms, a tap on add, the premium screen it opens, and purchases handed straight to the app's
 * BillingManager listener. Premium state is read back from the shared preferences the app writes,
 * so each test checks the stored flag rather than any field. The helpers run in order,
 * mainWithSixAlarms before tapAdd, with idle after each step so posted UI work and billing
 * callbacks finish before the asserts. Prices are checked both on the pager's pages and through
 * getPrice after store details arrive.
 */
package com.gd.aiwnext.deal.Pro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.gd.aiwnext.deal.App;
import com.gd.aiwnext.deal.Dialogs.ThanksDialog;
import com.gd.aiwnext.deal.MainActivity;
import com.gd.aiwnext.deal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import com.gd.aiwnext.deal.AlarmsEditor;
import app.model.AlarmRecord;
import app.sync.BillingManager;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * Reads the boolean stored under "Deal" in the "Deal" preferences file, with false as the
     * default, so a value never written counts as not premium.
     */
    private static boolean premium() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Deal", Context.MODE_PRIVATE)
                .getBoolean("Deal", false);
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted clicks, fragment transactions and
        // listener callbacks are done before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A free user's first start, then six alarms: the main screen that is past the free limit. */
    private static MainActivity mainWithSixAlarms() {
        // A first main screen is run through its whole lifecycle before any alarm exists, so
        // first-start work is finished and cannot disturb the six alarms saved next.
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        for (int i = 0; i < 6; i++) {
            // Each pass gives distinct values: i = 0..5 yields times "10:00" to "10:05", numbers
            // 100 to 105 and stamps 1000 to 1005.
            App.instance.database.saveAlarm(new AlarmRecord("c", "10:0" + i, 100 + i, false, "i", "", "d",
                    1000L + i, "", "", "", "", 5, 1, 1, 1, false, false, false), true);
        }
        // A second main screen is built after the saves, so it loads all six alarms.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        return main;
    }

    /** Taps the add button on the alarms page and returns the screen it starts. */
    private static Intent tapAdd(MainActivity main) {
        main.findViewById(R.id.addbutton).performClick();
        idle();
        // Robolectric records the start instead of launching it; the caller must build the
        // activity from this intent itself.
        return shadowOf(main).getNextStartedActivity();
    }

    private static void hand(BillingManager billing, String state) throws Exception {
        // The library reads purchaseState 4 as pending and other values as purchased; callers pass
        // "4" or "0" to pick the case.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"packageName\":\"com.gd.aiwnext.deal\","
                + "\"productId\":\"com.gd.aiwnext.deal.monthly\",\"purchaseTime\":1,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":false}", "signature");
        // The purchase goes straight to the listener with an OK result, as the store would deliver
        // it after a buy.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(purchase));
        idle();
    }

    private static String price(ActivityPremium premium, int page) {
        // getView() below is non-null only if getItem hands back the fragment the pager has
        // already attached.
        Fragment fragment = ((ActivityPremium.ProPagerAdapter) premium.proPager.getAdapter()).getItem(page);
        return ((TextView) fragment.getView().findViewById(R.id.proPrice)).getText().toString();
    }

    @Test
    public void addPastTheFreeLimitOpensThePremiumScreenUnpaid() {
        MainActivity main = mainWithSixAlarms();
        Intent intent = tapAdd(main);
        // With six alarms a free user's add leads to the premium screen instead of the editor,
        // tagged with the source "ALARMS".
        assertEquals(ActivityPremium.class.getName(), intent.getComponent().getClassName());
        assertEquals("ALARMS", intent.getStringExtra("SOURCE"));

        ActivityPremium premium = Robolectric.buildActivity(ActivityPremium.class, intent).setup().get();
        idle();
        assertEquals(View.VISIBLE, premium.premiumUpgradeLayout.getVisibility());
        assertEquals(View.GONE, premium.premiumPurchasedLayout.getVisibility());
        // Three plan pages, each showing its default price because no store details were handed
        // in.
        assertEquals(3, premium.proPager.getAdapter().getCount());
        assertEquals("$1*", price(premium, 0));
        assertEquals("$9", price(premium, 1));
        assertEquals("$14", price(premium, 2));

        premium.findViewById(R.id.sendFeedback).performClick();
        idle(); // re-enables ButterKnife's static click debounce before the next test
        // The feedback button starts a chooser; the mail intent sits inside it under EXTRA_INTENT.
        Intent mail = shadowOf(premium).getNextStartedActivity();
        Intent inner = mail.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, inner.getAction());
        assertEquals("mailto", inner.getData().getScheme());

        premium.findViewById(R.id.premiumBack).performClick();
        assertTrue(premium.isFinishing());
        // Leaving through the back button must not set premium.
        assertFalse(premium());
    }

    @Test
    public void aPurchaseSetsPremiumThanksAndLiftsTheLimits() throws Exception {
        MainActivity main = mainWithSixAlarms();
        ActivityPremium premium = Robolectric.buildActivity(ActivityPremium.class, tapAdd(main)).setup().get();
        idle();

        // A completed purchase must both set the stored flag and show the thanks dialog on the
        // open premium screen.
        hand(App.instance.billingManager, "0");
        assertTrue(premium());
        ThanksDialog thanks = null;
        for (Fragment f : premium.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThanksDialog) thanks = (ThanksDialog) f;
        }
        assertNotNull(thanks);
        assertTrue(thanks.getDialog().isShowing());
        // Continuing from the thanks dialog finishes the premium screen.
        thanks.getView().findViewById(R.id.goNext).performClick();
        idle();
        assertTrue(premium.isFinishing());

        // With premium set, the same six alarms no longer block add: it opens the editor.
        Intent intent = tapAdd(main);
        assertEquals(AlarmsEditor.class.getName(), intent.getComponent().getClassName());

        // Opened from the menu by a premium user, the screen shows the purchased layout and hides
        // the upgrade one.
        ActivityPremium again = Robolectric.buildActivity(ActivityPremium.class, new Intent().putExtra("SOURCE", "MENU"))
                .setup().get();
        assertEquals(View.VISIBLE, again.premiumPurchasedLayout.getVisibility());
        assertEquals(View.GONE, again.premiumUpgradeLayout.getVisibility());
    }

    @Test
    public void withoutAPurchasePremiumStaysOff() throws Exception {
        MainActivity main = mainWithSixAlarms();
        // A fresh main screen paused and resumed with no purchase handed in must leave premium off
        // and add still gated.
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
        idle();
        assertFalse(premium());
        assertEquals(ActivityPremium.class.getName(), tapAdd(main).getComponent().getClassName());
    }

    @Test
    public void onlyACompletedPurchaseCountsAndTheStoreClearsIt() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        BillingManager billing = App.instance.billingManager;
        // A pending purchase ("4") must not grant premium; only the completed one ("0") does.
        hand(billing, "4");
        assertFalse(premium());
        hand(billing, "0");
        assertTrue(premium());
        // The test expects a query of the store's purchases to turn the flag off again after a
        // completed one was handed in, so premium follows the store's current answer.
        billing.queryPurchases();
        assertFalse(premium());
    }

    @Test
    public void pricesComeFromTheStoreElseStoredElseDefault() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        BillingManager billing = App.instance.billingManager;
        // Store details arrive for the monthly product only, priced "3,00 €".
        billing.onSkuDetails(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new SkuDetails("{\"productId\":\"com.gd.aiwnext.deal.monthly\","
                        + "\"type\":\"subs\",\"price\":\"3,00 €\",\"introductoryPrice\":\"1,00 €\"}")));
        assertEquals("3,00 €", billing.getPrice(1));
        // Index 2 got no store details, so getPrice falls back to its default.
        assertEquals("$9", billing.getPrice(2));
        // After purchases is cleared the monthly price still reads the store's value, so getPrice
        // must be reading a copy kept outside that collection.
        billing.purchases.clear();
        assertEquals("3,00 €", billing.getPrice(1));
    }
}
