/*
 * Tracks the user's subscription through the Play Billing client and mirrors it into a "Deal" flag
 * in SharedPreferences. Once startConnection succeeds, it loads details for three subscription
 * SKUs, which SkuDetailsListener feeds into onSkuDetails, and it queries existing purchases.
 * Purchases from that query or from onPurchasesUpdated all pass through handlePurchase, which sets
 * the flag, runs dealCallback and acknowledges them. getPrice reads prices from the loaded details
 * and saves them in settings for later lookups. billingClient and prefs are not set by the
 * constructor and must be assigned before any call that uses them.
 */
package app.sync;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import app.alarm.Callback;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import com.gd.aiwnext.deal.App;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    public App app;
    /**
     * Subscription details from the last successful SKU query: empty until then, and replaced
     * whole on each success.
     */
    public List<SkuDetails> purchases = new ArrayList<>();
    /**
     * Run when a purchase update lacks an OK code or a list; any exception it throws is swallowed.
     */
    public Callback errorCallback;
    /**
     * Run only when handlePurchase flips the Deal flag from false to true; any exception it throws
     * is swallowed.
     */
    public Callback dealCallback;
    public BillingClient billingClient;
    public PreferencesManager settings;
    public SharedPreferences prefs;

    public BillingManager(App app) {
        this.app = app;
        this.settings = app.preferencesManager;
    }

    /**
     * Plan 1 is monthly, 2 is six-month, and any other value annual. A matching loaded SKU wins
     * and its price is saved under the plan's key; otherwise the saved price is used, else a fixed
     * default. Plan 2 with nothing loaded or saved gives "$9".
     */
    public String getPrice(int plan) {
        String key;
        if (plan == 1) {
            key = "LAST_MONTHLY_PRICE";
        } else if (plan == 2) {
            key = "LAST_SIXMONTHS_PRICE";
        } else {
            key = "LAST_ANNUAL_PRICE";
        }
        if (this.purchases.size() > 0) {
            for (SkuDetails sku_details : this.purchases) {
                String plan_id;
                if (plan == 1) {
                    plan_id = "com.gd.aiwnext.deal.monthly";
                } else if (plan == 2) {
                    plan_id = "com.gd.aiwnext.deal.sixmonths";
                } else {
                    plan_id = "com.gd.aiwnext.deal.annual";
                }
                if (sku_details.getSku().equals(plan_id)) {
                    this.settings.put(key, sku_details.getPrice());
                    return sku_details.getPrice();
                }
            }
        }
        // No store price for this plan: the stored one, else the default
        String price = this.settings.get(key, "");
        if (!price.isEmpty()) {
            return price;
        }
        if (plan == 1) {
            return "$2";
        }
        if (plan == 2) {
            return "$9";
        }
        return "$14";
    }

    /**
     * A PURCHASED purchase sets Deal to true once; later calls find it already true and skip the
     * callback, but any unacknowledged purchase is still acknowledged.
     */
    public final void handlePurchase(Purchase purchase) {
        // Only a completed purchase sets the flag; a pending one does not
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            final SharedPreferences prefs = this.prefs;
            if (!prefs.getBoolean("Deal", false)) {
                prefs.edit().putBoolean("Deal", true).apply();
                if (this.dealCallback != null) {
                    try {
                        this.dealCallback.run();
                    } catch (Exception ignored) { }
                }
            }
            // Acknowledges by purchase token; the response goes to NoOpBillingListener, which acts
            // on no outcome.
            if (!purchase.isAcknowledged()) {
                final AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                // acknowledge the purchase
                this.billingClient.acknowledgePurchase(params, NoOpBillingListener.instance);
            }
        }
    }

    /**
     * On a failure or a null list the previous details are kept, so getPrice can still use them.
     */
    public void onSkuDetails(BillingResult billingResult, List<SkuDetails> skuDetails) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetails != null) {
            this.purchases.clear();
            this.purchases.addAll(skuDetails);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Any non-OK code, or OK with a null list, goes to errorCallback; & evaluates both sides.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK & purchases != null) {
            for (Purchase purchase : purchases) {
                this.handlePurchase(purchase);
            }
        } else {
            if (this.errorCallback != null) {
                try {
                    this.errorCallback.run();
                } catch (Exception ignored) { }
            }
        }
    }

    /**
     * Merges in-app purchases and, when subscriptions are supported and their query returns OK,
     * subscription purchases into one list, then re-runs handlePurchase on each entry.
     */
    public final void queryPurchases() {
        final Purchase.PurchasesResult purchasesResult_subs;
        // This queryPurchases overload returns its result directly, so the whole method runs
        // synchronously.
        final Purchase.PurchasesResult purchasesResult = this.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        final List<Purchase> purchases = new ArrayList<>();
        final List<Purchase> purchasesList = purchasesResult.getPurchasesList();
        if (purchasesList != null) {
            purchases.addAll(purchasesList);
        }
        // subscriptions are queried only when the client supports them
        if (this.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode()
                == BillingClient.BillingResponseCode.OK) {
            purchasesResult_subs = this.billingClient.queryPurchases(BillingClient.SkuType.SUBS);
            final int responseCode = purchasesResult_subs.getResponseCode();
            if (responseCode == BillingClient.BillingResponseCode.OK) {
                final List<Purchase> purchasesList_subs = purchasesResult_subs.getPurchasesList();
                if (purchasesList_subs != null) {
                    purchases.addAll(purchasesList_subs);
                }
            }
        }

        if (purchases.isEmpty()) {
            // Clears Deal unless both TEST_MODE and ETERNAL_PRO are true, because this | is false
            // only when both negations are false.
            if (!this.settings.get("TEST_MODE", false) | !this.settings.get("ETERNAL_PRO", false)) {
                prefs.edit().putBoolean("Deal", false).apply();
            }
        } else {
            for (Purchase purchase : purchases) {
                this.handlePurchase(purchase);
            }
        }
    }

    /**
     * All three plans are queried as subscriptions; the result comes back through
     * SkuDetailsListener into onSkuDetails.
     */
    public final void querySkuDetails() {
        final List<String> skuList = new ArrayList<>();
        skuList.add("com.gd.aiwnext.deal.monthly");
        skuList.add("com.gd.aiwnext.deal.sixmonths");
        skuList.add("com.gd.aiwnext.deal.annual");
        final SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(new ArrayList<>(skuList))
                .setType(BillingClient.SkuType.SUBS)
                .build();
        this.billingClient.querySkuDetailsAsync(params, new SkuDetailsListener(this));
    }

    /**
     * Drops both callbacks, so later purchase events run neither and the manager no longer refers
     * to them.
     */
    public void releaseCallbacks() {
        this.errorCallback = null;
        this.dealCallback = null;
    }

    public final void startConnection() {
        this.billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Queries run only after a successful setup. A failed setup or a disconnect leaves
                // the details and flag as they were, and nothing here reconnects.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
