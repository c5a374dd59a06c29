package app.sync;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.alarm.Callback;

import com.gd.aiwnext.deal.App;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements e.b.a.a.i_2 {
    public App app;
    public List<e.b.a.a.j_2> purchases = new ArrayList<>();
    public Callback errorCallback;
    public Callback dealCallback;
    public e.b.a.a.c billingClient;
    public PreferencesManager settings;
    public SharedPreferences prefs;

    public BillingManager(App app) {
        this.app = app;
        this.settings = app.preferencesManager;
    }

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
            for (e.b.a.a.j_2 sku_details : this.purchases) {
                String plan_id;
                if (plan == 1) {
                    plan_id = "com.gd.aiwnext.deal.monthly";
                } else if (plan == 2) {
                    plan_id = "com.gd.aiwnext.deal.sixmonths";
                } else {
                    plan_id = "com.gd.aiwnext.deal.annual";
                }
                if (sku_details.a().equals(plan_id)) {
                    this.settings.put(key, sku_details.b.optString("price"));
                    return sku_details.b.optString("price");
                }
            }
            return null;
        } else {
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
    }

    public final void handlePurchase(e.b.a.a.h_2 purchase) {
        // purchaseState 4 marks a pending purchase
        if (purchase.c.optInt("purchaseState", 1) != 4) {
            final SharedPreferences prefs = this.prefs;
            if (!prefs.getBoolean("Deal", false)) {
                prefs.edit().putBoolean("Deal", true).apply();
                if (this.dealCallback != null) {
                    try {
                        this.dealCallback.run();
                    } catch (Exception ignored) { }
                }
            }
            if (!purchase.c.optBoolean("acknowledged", true)) {
                final e.b.a.a.a_2 params = new e.b.a.a.a_2(null);
                params.a = null;
                params.b = purchase.c.optString("token", purchase.c.optString("purchaseToken"));
                // acknowledge the purchase
                final NoOpBillingListener listener = NoOpBillingListener.instance;
                final e.b.a.a.d client = (e.b.a.a.d) this.billingClient;
                if (!client.a()) {
                    listener.a(e.b.a.a.u.o);
                } else if (TextUtils.isEmpty(params.b)) {
                    e.b.a.b.a_2.g("BillingClient", "Please provide a valid purchase token.");
                    listener.a(e.b.a.a.u.j);
                } else if (!client.n) {
                    listener.a(e.b.a.a.u.b);
                } else if (client.d(new e.b.a.a.b0(client, params, listener), 30000L,
                        new e.b.a.a.e0(listener)) == null) {
                    listener.a(client.f());
                }
            }
        }
    }

    public void onSkuDetails(e.b.a.a.g billingResult, List skuDetails) {
        if (billingResult.a == 0 && skuDetails != null) {
            this.purchases.clear();
            this.purchases.addAll(skuDetails);
        }
    }

    public void d(e.b.a.a.g billingResult, @Nullable List<e.b.a.a.h_2> purchases) {
        if (billingResult.a == 0 & purchases != null) {
            for (e.b.a.a.h_2 purchase : purchases) {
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

    public final void queryPurchases() {
        final e.b.a.a.h_2.a_2 purchasesResult_subs;
        final e.b.a.a.h_2.a_2 purchasesResult = this.billingClient.b("inapp");
        final List<e.b.a.a.h_2> purchases = new ArrayList<>();
        final List<e.b.a.a.h_2> purchasesList = purchasesResult.a;
        if (purchasesList != null) {
            purchases.addAll(purchasesList);
        }
        final e.b.a.a.d client = (e.b.a.a.d) this.billingClient;
        // subscriptions are queried only when the client supports them
        if ((!client.a() ? e.b.a.a.u.o : client.j ? e.b.a.a.u.n : e.b.a.a.u.i).a == 0) {
            purchasesResult_subs = this.billingClient.b("subs");
            final int responseCode = purchasesResult_subs.b.a;
            if (responseCode == 0) {
                final List<e.b.a.a.h_2> purchasesList_subs = purchasesResult_subs.a;
                if (purchasesList_subs != null) {
                    purchases.addAll(purchasesList_subs);
                }
            }
        }

        if (purchases.isEmpty()) {
            if (!this.settings.get("TEST_MODE", false) | !this.settings.get("ETERNAL_PRO", false)) {
                prefs.edit().putBoolean("Deal", false).apply();
            }
        } else {
            for (e.b.a.a.h_2 purchase : purchases) {
                this.handlePurchase(purchase);
            }
        }
    }

    public final void querySkuDetails() {
        final List<String> skuList = new ArrayList<>();
        skuList.add("com.gd.aiwnext.deal.monthly");
        skuList.add("com.gd.aiwnext.deal.sixmonths");
        skuList.add("com.gd.aiwnext.deal.annual");
        final ArrayList<String> params = new ArrayList<>(skuList);
        final SkuDetailsListener listener = new SkuDetailsListener(this);
        final e.b.a.a.d client = (e.b.a.a.d) this.billingClient;
        if (!client.a()) {
            listener.a(e.b.a.a.u.o, null);
        } else if (TextUtils.isEmpty("subs")) {
            e.b.a.b.a_2.g("BillingClient", "Please fix the input params. SKU type can't be empty.");
            listener.a(e.b.a.a.u.g_2, null);
        } else {
            boolean flag = client.q;
            if (client.d(new e.b.a.a.y(client, "subs", params, null, listener), 30000L,
                    new e.b.a.a.z(listener)) == null) {
                listener.a(client.f(), null);
            }
        }
    }

    public void releaseCallbacks() {
        this.errorCallback = null;
        this.dealCallback = null;
    }

    public final void startConnection() {
        final e.b.a.a.e_2 listener = new e.b.a.a.e_2() {
            @Override
            public void a(e.b.a.a.g billingResult) {
                if (billingResult.a == 0) {
                    querySkuDetails();
                    queryPurchases();
                }
            }
        };
        final e.b.a.a.d client = (e.b.a.a.d) this.billingClient;
        if (client.a()) {
            e.b.a.b.a_2.f("BillingClient", "Service connection is valid. No need to re-initialize.");
            listener.a(e.b.a.a.u.n);
        } else {
            int state = client.a;
            if (state == 1) {
                e.b.a.b.a_2.g("BillingClient", "Client is already in the process of connecting to billing service.");
                listener.a(e.b.a.a.u.d);
            } else if (state == 3) {
                e.b.a.b.a_2.g("BillingClient",
                        "Client was already closed and can't be reused. Please create another instance.");
                listener.a(e.b.a.a.u.o);
            } else {
                client.a = 1;
                // register the purchases-updated receiver once
                e.b.a.a.w broadcastManager = client.d_3;
                e.b.a.a.x receiver = broadcastManager.b;
                Context context = broadcastManager.a;
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                if (!receiver.b) {
                    context.registerReceiver(receiver.c.b, filter);
                    receiver.b = true;
                }
                e.b.a.b.a_2.f("BillingClient", "Starting in-app billing setup.");
                client.i = client.new a_2(listener, null);
                Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
                intent.setPackage("com.android.vending");
                List<ResolveInfo> services = client.e_4.getPackageManager().queryIntentServices(intent, 0);
                if (services != null && !services.isEmpty()) {
                    ServiceInfo serviceInfo = services.get(0).serviceInfo;
                    if (serviceInfo != null) {
                        String packageName = serviceInfo.packageName;
                        String className = serviceInfo.name;
                        if ("com.android.vending".equals(packageName) && className != null) {
                            ComponentName component = new ComponentName(packageName, className);
                            Intent bindIntent = new Intent(intent);
                            bindIntent.setComponent(component);
                            bindIntent.putExtra("playBillingLibraryVersion", client.b);
                            if (client.e_4.bindService(bindIntent, client.i, 1)) {
                                e.b.a.b.a_2.f("BillingClient", "Service was bonded successfully.");
                                return;
                            }
                            e.b.a.b.a_2.g("BillingClient", "Connection to Billing service is blocked.");
                        } else {
                            e.b.a.b.a_2.g("BillingClient", "The device doesn't have valid Play Store.");
                        }
                    }
                }
                client.a = 0;
                e.b.a.b.a_2.f("BillingClient", "Billing service unavailable on device.");
                listener.a(e.b.a.a.u.c);
            }
        }
    }
}
