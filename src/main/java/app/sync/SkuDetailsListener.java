/*
 * Forwards the asynchronous SKU details response from querySkuDetailsAsync to the BillingManager
 * that issued the query, whose onSkuDetails replaces its cached details only on an OK result with
 * a non-null list.
 */
package app.sync;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.List;

final public class SkuDetailsListener implements SkuDetailsResponseListener {
    public SkuDetailsListener(BillingManager manager) {
        this.manager = manager;
    }

    final public BillingManager manager;

    @Override
    final public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
        this.manager.onSkuDetails(billingResult, skuDetails);
    }
}
